/*
 * Shows a short toast in the centre of the screen, replacing the default look with white 16sp text
 * on a rounded dark background.
 */
package cn.evlarel.czlovestory.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 居中显示的自定义样式Toast
 */
public class CustomToast {

    public static void showToast(Context context, String text) {
        // makeText sets the duration; its own text view is then replaced by the custom one.
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        float density = context.getResources().getDisplayMetrics().density;
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (12 * density);
        view.setPadding(padding * 2, padding, padding * 2, padding);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC333333);
        bg.setCornerRadius(8 * density);
        view.setBackground(bg);
        toast.setView(view);
        // Zero offsets keep the toast exactly centred.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
