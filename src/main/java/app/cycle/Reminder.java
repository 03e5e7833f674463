/*
 * Holds one reminder: an event type, start and end times, a date and a RepeatMode. There are no
 * setters, so every field is fixed at construction. The four constructors differ only in which
 * fields they fill, and anything not passed stays 0 or null; Reminder(type, start), for example,
 * has endTime 0 and a null date and repeat. getDate returns the stored Date object itself.
 */
package app.cycle;

import java.util.Date;

public class Reminder {
   private EventType type;
   private long startTime;
   private long endTime;
   private Date date;
   private RepeatMode repeat;

   public Reminder(EventType type, long startTime, Date date, RepeatMode repeat, long endTime) {
       this.type = type;
       this.startTime = startTime;
       this.date = date;
       this.repeat = repeat;
       this.endTime = endTime;
   }

   public RepeatMode getRepeat() {
       return this.repeat;
   }

   public long getStartTime() {
       return this.startTime;
   }

   public Date getDate() {
       return this.date;
   }

   public long getEndTime() {
       return this.endTime;
   }

   public EventType getType() {
       return this.type;
   }

   public Reminder(EventType type, long startTime, Date date, RepeatMode repeat) {
       this.type = type;
       this.startTime = startTime;
       this.date = date;
       this.repeat = repeat;
   }

   public Reminder(EventType type, long startTime) {
       this.type = type;
       this.startTime = startTime;
   }

   public Reminder(EventType type, long startTime, long endTime) {
       this.type = type;
       this.startTime = startTime;
       this.endTime = endTime;
   }
}
