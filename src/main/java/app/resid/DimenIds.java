/*
 * Holds integer identifiers for dimension resources as compile-time constants, in a compat group
 * and a notification group. Because they are static final constants, Java copies their values into
 * the code that uses them. Any class that reads them must be recompiled when a value here changes.
 */
package app.resid;

public abstract class DimenIds {
    /**
     * The seven compat constants run consecutively, from the horizontal button inset through the
     * maximum large icon width.
     */
    public static final int compat_button_inset_horizontal_material = 2131165299;
    public static final int compat_button_inset_vertical_material = 2131165300;
    public static final int compat_button_padding_horizontal_material = 2131165301;
    public static final int compat_button_padding_vertical_material = 2131165302;
    public static final int compat_control_corner_material = 2131165303;

    public static final int compat_notification_large_icon_max_height = 2131165304;
    public static final int compat_notification_large_icon_max_width = 2131165305;

    /**
     * The notification constants run consecutively from action icon size through
     * top_pad_large_text, with no gaps across the blank-line groups. Code may still only rely on
     * each name, not on that order.
     */
    public static final int notification_action_icon_size = 2131165997;
    public static final int notification_action_text_size = 2131165998;
    public static final int notification_big_circle_margin = 2131165999;
    public static final int notification_content_margin_start = 2131166000;

    public static final int notification_large_icon_height = 2131166001;
    public static final int notification_large_icon_width = 2131166002;

    public static final int notification_main_column_padding_top = 2131166003;
    public static final int notification_media_narrow_margin = 2131166004;

    public static final int notification_right_icon_size = 2131166005;
    public static final int notification_right_side_padding_top = 2131166006;

    public static final int notification_small_icon_background_padding = 2131166007;
    public static final int notification_small_icon_size_as_large = 2131166008;
    public static final int notification_subtext_size = 2131166009;
    public static final int notification_top_pad = 2131166010;
    public static final int notification_top_pad_large_text = 2131166011;

}
