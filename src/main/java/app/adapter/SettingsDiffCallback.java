/*
 * Tells DiffUtil how two lists of CycleCalendar objects differ, comparing entries by position. Two
 * entries count as the same item when their fertile windows are equal. They count as the same
 * contents when, in addition, each day matches its counterpart at the same index.
 */
package app.adapter;

import androidx.recyclerview.widget.DiffUtil;

import app.cycle.CycleCalendar;

import java.util.List;

public class SettingsDiffCallback extends DiffUtil.Callback {
    private List oldItems;
    private List newItems;

    public SettingsDiffCallback(List oldItems, List newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        CycleCalendar oldItem = (CycleCalendar) oldItems.get(oldItemPosition);
        CycleCalendar newItem = (CycleCalendar) newItems.get(newItemPosition);
        if (!oldItem.getFertileWindow().equals(newItem.getFertileWindow())) {
            return false;
        }
        // The loop runs over the old item's day count, so the new item must have at least that
        // many days, and any extra new days go uncompared.
        for (int i = 0; i < oldItem.getDays().length; i++) {
            if (!oldItem.getDays()[i].equals(newItem.getDays()[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        CycleCalendar oldItem = (CycleCalendar) oldItems.get(oldItemPosition);
        CycleCalendar newItem = (CycleCalendar) newItems.get(newItemPosition);
        if (!oldItem.getFertileWindow().equals(newItem.getFertileWindow())) {
            return false;
        }
        return true;
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // The base callback returns null, so changed rows get no payload and are rebound in full.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }
}
