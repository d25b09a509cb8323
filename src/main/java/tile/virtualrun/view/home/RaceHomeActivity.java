/*
 * Shows the race home screen styled from the current theme colors: the status bar, title text and
 * back icon take the theme's colors, and a layer view gets a top-to-bottom gradient of the theme
 * color. The static start method opens it from any Context, and the back icon finishes it.
 */
package tile.virtualrun.view.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;

import pelvirel.iconify.IconifyFactory;
import pelvirel.iconify.fonts.ActivityCloudIcons;
import pelvirel.theme.ThemeManager;
import pelvirel.widgets.ActivityStyleFactory;

import tile.virtualrun.R;

public class RaceHomeActivity extends AppCompatActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, RaceHomeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final int themeColor = ThemeManager.getThemeColor();
        final int fontColor = ThemeManager.getThemeFontColor();

        ActivityStyleFactory.buildTransparentStatusBarColor(this, themeColor);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.vr_activity_race_home);

        final TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setTextColor(fontColor);

        // Alpha 191 of 255 is about 75% opacity, so the gradient's top color is a slightly
        // see-through copy of the theme color.
        final int drawableEndColor = getColorByAlpha(themeColor, 191);
        // GradientDrawable spaces the three colors evenly, so the layer fades from 75% opacity at
        // the top to solid theme color at its middle and stays solid down to the bottom.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{drawableEndColor, themeColor, themeColor});

        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);

        final View layer = findViewById(R.id.view_layer);
        layer.setBackground(gradientDrawable);

        final ImageView ivBack = findViewById(R.id.iv_back);
        IconifyFactory.updateColorIcon(this, ivBack, ActivityCloudIcons.ac_icon_back, fontColor, R.dimen.vr_bar_icon);
        ivBack.setOnClickListener(view -> finish());
    }

    /**
     * Keeps the RGB part and swaps only the alpha byte; for example 0xFF2196F3 with alpha 191
     * (0xBF) becomes 0xBF2196F3.
     */
    static public int getColorByAlpha(@ColorInt int color, @IntRange(from = 0, to = 255) int alpha) {
        return ColorUtils.setAlphaComponent(color, alpha);
    }
}
