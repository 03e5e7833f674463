/*
 * Describes one row of a settings or edit list through public fields set by overlapping
 * constructors. ItemField says which value the row edits and ItemType says how it is shown. Fields
 * a constructor does not take keep Java defaults (null, false or 0); in particular, enabled is
 * true only when the nine-argument constructor is passed true.
 */
package app.cycle;

public class ListItem {

    public ItemType itemType;

    public ItemField field;

    public String label;

    public String detail;

    /**
     * Untyped; callers must cast it to the type the field expects.
     */
    public Object value;

    public String tag;

    public boolean checked;

    public boolean selected;

    public boolean enabled;

    public int iconResId;
    
    /**
     * Set only by the constructor that takes a level; other constructors leave it 0.
     */
    public int level;
    
    public String note;

    /**
     * Leaves detail, value, tag and note null and every flag false.
     */
    public ListItem(ItemField field, ItemType itemType, String label) {
        this.field = field;
        this.itemType = itemType;
        this.label = label;
    }

    public ListItem(ItemField field, ItemType itemType, String label, String detail, Object value, String tag, int iconResId, boolean checked, boolean enabled) {
        this.field = field;
        this.itemType = itemType;
        this.label = label;
        this.detail = detail;
        this.value = value;
        this.tag = tag;
        this.iconResId = iconResId;
        this.checked = checked;
        this.enabled = enabled;
    }

    public ListItem(ItemField field, ItemType itemType, String label, String detail, Object value, String tag, int iconResId, boolean checked) {
        this.field = field;
        this.itemType = itemType;
        this.label = label;
        this.detail = detail;
        this.value = value;
        this.tag = tag;
        this.iconResId = iconResId;
        this.checked = checked;
    }

    public ListItem(ItemField field, ItemType itemType, String label, String detail, Object value, String tag, int iconResId, boolean checked, int level) {
        this.field = field;
        this.itemType = itemType;
        this.label = label;
        this.detail = detail;
        this.value = value;
        this.tag = tag;
        this.iconResId = iconResId;
        this.checked = checked;
        this.level = level;
    }

    /**
     * For rows that show a selection, such as radio choices.
     */
    public ListItem(ItemField field, ItemType itemType, String label, boolean selected) {
        this.field = field;
        this.itemType = itemType;
        this.label = label;
        this.selected = selected;
    }
    
    /**
     * Takes a note but leaves value and detail null.
     */
    public ListItem(ItemField field, ItemType itemType, String label, String note) {
        this.field = field;
        this.itemType = itemType;
        this.label = label;
        this.note = note;
    }

    /**
     * Names the form field a row edits.
     */
    public enum ItemField {
        NONE,
        START_DATE,
        END_DATE,
        TITLE,
        NOTE,
        PERIOD_TYPE,
        PERIOD_TYPE_NONE,
        PERIOD_TYPE_LMP,
        PERIOD_TYPE_DUE_DATE,
        PERIOD_TYPE_CONCEPTION,
        PERIOD_LENGTH,
        PERIOD_TWO_WEEKS,
        END_TYPE,
        END_SUB_TYPE,
        ADD_BABY,
        BABY_BIRTH,
        BABY_NAME,
        BIRTH_DATE,
        BIRTH_TIME,
        BABY_WEIGHT,
        BABY_LENGTH,
        BABY_GENDER,
        START_TIME,
        END_TIME,
        DOC_TYPE,
        EVENT_TIME,
        REMINDER,
        DOC_NAME,
    }

    /**
     * Chooses how a row is shown: heading, editable text, plain text, switch or radio.
     */
    public enum ItemType {
        HEADER,
        EDIT,
        TEXT,
        SWITCH,
        RADIO,
    }
    
}
