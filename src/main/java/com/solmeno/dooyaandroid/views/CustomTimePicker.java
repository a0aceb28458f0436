package com.solmeno.dooyaandroid.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.solmeno.dooyaandroid.R;

import java.lang.reflect.Field;
import java.util.List;

/**
 * An options picker in a dialog: one column, or three linked columns, of NumberPickers. 确定
 * hands the selected indices to the listener and closes the dialog; 取消 only closes it.
 */
public class CustomTimePicker {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final Builder builder;
    private final Dialog dialog;
    private final NumberPicker[] columns = new NumberPicker[3];
    private final TextView[] labelViews = new TextView[3];

    private CustomTimePicker(final Builder builder) {
        this.builder = builder;
        // Inflated with the caller's context, so the columns take its theme (the wheel pickers
        // of the app's theme), not the dialog's.
        View layout = LayoutInflater.from(builder.context)
                .inflate(R.layout.dialog_options_picker, null);
        ((TextView) layout.findViewById(R.id.tvTitle)).setText(builder.title);
        columns[0] = (NumberPicker) layout.findViewById(R.id.options1);
        columns[1] = (NumberPicker) layout.findViewById(R.id.options2);
        columns[2] = (NumberPicker) layout.findViewById(R.id.options3);
        labelViews[0] = (TextView) layout.findViewById(R.id.label1);
        labelViews[1] = (TextView) layout.findViewById(R.id.label2);
        labelViews[2] = (TextView) layout.findViewById(R.id.label3);
        for (int i = 0; i < 3; i++) {
            if (builder.dividerColor != null) {
                setDividerColor(columns[i], builder.dividerColor);
            }
            if (builder.lineSpacingMultiplier != null) {
                setLineSpacing(columns[i], builder.lineSpacingMultiplier);
            }
            // A centred label stands beside the selected row; otherwise fill() appends it to
            // every item. A null label shows nothing.
            if (builder.centerLabel && builder.labels[i] != null) {
                labelViews[i].setText(builder.labels[i]);
                labelViews[i].setVisibility(View.VISIBLE);
            }
        }

        dialog = new Dialog(builder.context,
                builder.showAsDialog ? R.style.dialog_custom : R.style.ActionSheetDialogStyle);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(builder.outSideCancelable);
        Window window = dialog.getWindow();
        if (builder.showAsDialog) {
            window.setGravity(Gravity.CENTER);
        } else {
            // Bottom sheet: full width, pinned to the bottom.
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        layout.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A hidden column keeps value 0.
                builder.listener.onOptionsSelect(columns[0].getValue(), columns[1].getValue(),
                        columns[2].getValue(), v);
                dialog.dismiss();
            }
        });
        layout.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * One column; the second and third are hidden.
     */
    public void setPicker(List<String> items) {
        fill(0, items, builder.option1);
        // Each column stands with its label in a container of its own, hidden as a whole.
        for (int i = 1; i < 3; i++) {
            ((View) columns[i].getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Three linked columns: items2.get(i) are the entries under items1.get(i), and
     * items3.get(i).get(j) those under items2.get(i).get(j). Changing the first column refills the
     * second and third at their first entry; changing the second refills the third.
     */
    public void setPicker(List<String> items1, final List<? extends List<String>> items2,
                          final List<? extends List<? extends List<String>>> items3) {
        fill(0, items1, builder.option1);
        fill(1, items2.get(columns[0].getValue()), builder.option2);
        fill(2, items3.get(columns[0].getValue()).get(columns[1].getValue()), builder.option3);
        columns[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(1, items2.get(newVal), 0);
                fill(2, items3.get(newVal).get(0), 0);
            }
        });
        columns[1].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(2, items3.get(columns[0].getValue()).get(newVal), 0);
            }
        });
    }

    public void show() {
        dialog.show();
    }

    /**
     * Puts the items in column i and selects the given index, or the first item when the index is
     * out of range (e.g. -1).
     */
    private void fill(int i, List<String> items, int selected) {
        String label = builder.centerLabel ? null : builder.labels[i];
        String[] values = new String[items.size()];
        for (int k = 0; k < values.length; k++) {
            values[k] = label == null ? items.get(k) : items.get(k) + label;
        }
        NumberPicker picker = columns[i];
        // The old values go first, so a shorter list never meets a larger maximum.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setValue(selected >= 0 && selected < values.length ? selected : 0);
        // setMaxValue resets the wrapping, so it is set again after every fill.
        picker.setWrapSelectorWheel(builder.cyclic[i]);
    }

    /**
     * NumberPicker has no public setter for its divider colour, so its private field is set, the
     * way SplashActivity sets ViewPager's scroller. If that fails the default divider stays.
     */
    private static void setDividerColor(NumberPicker picker, int color) {
        try {
            Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
            field.setAccessible(true);
            field.set(picker, new ColorDrawable(color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * NumberPicker shows three rows over its height, so each row is made multiplier times the
     * text size high.
     */
    private static void setLineSpacing(NumberPicker picker, float multiplier) {
        float textSize = 0;
        for (int k = 0; k < picker.getChildCount(); k++) {
            if (picker.getChildAt(k) instanceof EditText) {
                textSize = ((EditText) picker.getChildAt(k)).getTextSize();
            }
        }
        ViewGroup.LayoutParams params = picker.getLayoutParams();
        params.height = (int) (3 * textSize * multiplier);
        picker.setLayoutParams(params);
    }

    public static class Builder {
        private Context context;
        private OnOptionsSelectListener listener;
        private String title;
        /**
         * Null keeps the picker's own divider.
         */
        private Integer dividerColor;
        private int option1;
        private int option2;
        private int option3;
        private boolean outSideCancelable = true;
        /**
         * Null keeps the height the layout gives.
         */
        private Float lineSpacingMultiplier;
        private boolean centerLabel;
        private String[] labels = new String[3];
        private boolean[] cyclic = new boolean[3];
        /**
         * True: a dialog in the middle of the screen; false: a sheet at the bottom.
         */
        private boolean showAsDialog;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        public Builder setSelectOptions(int option1, int option2, int option3) {
            this.option1 = option1;
            this.option2 = option2;
            this.option3 = option3;
            return this;
        }

        public Builder setOutSideCancelable(boolean outSideCancelable) {
            this.outSideCancelable = outSideCancelable;
            return this;
        }

        public Builder setLineSpacingMultiplier(float lineSpacingMultiplier) {
            this.lineSpacingMultiplier = lineSpacingMultiplier;
            return this;
        }

        /**
         * True shows each label once, beside the selected row; false adds it to every item.
         */
        public Builder isCenterLabel(boolean centerLabel) {
            this.centerLabel = centerLabel;
            return this;
        }

        public Builder setLabels(String label1, String label2, String label3) {
            labels[0] = label1;
            labels[1] = label2;
            labels[2] = label3;
            return this;
        }

        public Builder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
            cyclic[0] = cyclic1;
            cyclic[1] = cyclic2;
            cyclic[2] = cyclic3;
            return this;
        }

        public Builder isDialog(boolean showAsDialog) {
            this.showAsDialog = showAsDialog;
            return this;
        }

        public CustomTimePicker build() {
            return new CustomTimePicker(this);
        }
    }
}
