/*
 * Custom row view for one sound file: a title, a radio button, a delete icon and a divider
 * inflated from a layout, plus a tag pairing a String with a Uri. Checked state, enabled state and
 * radio tint are all applied through post(), so they take effect on a later pass of the view's
 * message queue rather than during the call. Clicks on the delete icon and on the whole row go to
 * CustomSoundAction with kinds 0 and 1.
 */
package app.settings2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.welredex.islamprayertime.R;

import java.io.File;

import android.net.Uri;
import androidx.core.content.ContextCompat;
import app.geo.UiUtils;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class SoundFileSettingsView extends ConstraintLayout {
    public static final /* synthetic */ int DEFAULT_VALUE = 0;

    /**
     * Null until setSoundTag is called, and getSoundTag throws through Intrinsics.checkNotNull if
     * it is read before then.
     */
    public Pair<String, Uri> soundTag;                        // 关联数据标签
    // 4. 事件回调
    public SoundPickerHost listener;

    // 1. 核心颜色状态
    public ColorStateList checkedTint;          // 颜色1：选中状态颜色
    /**
     * Fixed at construction, while checkedTint can be replaced by setButtonColor.
     */
    public final ColorStateList uncheckedTint;           // 颜色2：未选中状态颜色

    // 2. UI 组件
    public final AppCompatTextView titleView;                // 显示的标题文本
    public final AppCompatImageView deleteButton;            // 删除按钮
    public final MaterialRadioButton radioButton;            // 单选按钮
    public final MaterialDivider divider;                             // 分隔线

    /**
     * Shared entry point for every posted tint update. It picks checkedTint or uncheckedTint from
     * the radio button's state at the moment the runnable runs.
     */
    public static void applyButtonTint(SoundFileSettingsView view) {
        setButtonTintList$lambda$4(view);
    }

    // Tints the radio button according to its checked state
    private static final void setButtonTintList$lambda$4(SoundFileSettingsView view) {
        CompoundButton button = view.radioButton;
        button.setButtonTintList(button.isChecked() ? view.checkedTint : view.uncheckedTint);
    }

    public final void setButtonColor(int color) {
        ColorStateList colorStateList = ColorStateList.valueOf(color);
        this.checkedTint = colorStateList;
        // The new tint shows only after the posted runnable runs, and only if the button is
        // checked at that time.
        this.post(() -> applyButtonTint(this));
    }

    public final void setChecked(boolean checked) {
        // Posted, so isChecked() keeps the old state until the runnable runs. The change listener
        // set in the constructor then posts a second tint update.
        this.post(new ToggleStateRunnable(this, checked, 1));
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Posts ToggleStateRunnable with kind 0, which adjusts clickability and alpha of the row's
        // parts.
        this.post(new ToggleStateRunnable(this, enabled, 0));
    }

    public final SoundPickerHost getHost() {
        return listener;
    }

    public final void setListener(SoundPickerHost onCheckChangedListener) {
        this.listener = onCheckChangedListener;
    }

    public final void setTitleText(String str) {
        String name;
        if (str != null) {
            File file = new File(str);
            name = file.getName();
            // Strip the file extension
            int strEnd = name.lastIndexOf('.');
            // Example: "/media/adhan.mp3" shows "adhan", a name with no dot is kept whole, and
            // ".mp3" becomes an empty title that stays visible.
            if (strEnd != -1) {
                name = name.substring(0, strEnd);
            }
        } else {
            name = null;
        }

        AppCompatTextView textView = this.titleView;
        textView.setText(name);
        // Hidden with GONE for a null or empty path, otherwise VISIBLE.
        textView.setVisibility((str == null || str.length() == 0) ? View.GONE : View.VISIBLE);
    }

    public final void setSoundTag(Pair<String, Uri> tag) {
        this.soundTag = tag;
    }

    public final Pair<String, Uri> getSoundTag() {
        Pair<String, Uri> tag = this.soundTag;
        Intrinsics.checkNotNull(tag);
        return tag;
    }






    public SoundFileSettingsView(Context context) {

        // Calls the two-argument constructor with no attributes. The layout inflated below must be
        // attached before the findViewById lookups, or they find nothing and the fields stay null.
        super(context, null);
        ColorStateList colorStateList = ColorStateList.valueOf(-16776961);
        this.checkedTint = colorStateList;
        ColorStateList colorStateList2 = ColorStateList.valueOf(-12303292);
        this.uncheckedTint = colorStateList2;
        // 使用指定布局创建视图
        View.inflate(context, R.layout.settings_view_custom_sound_file, this);

        // 使用 findViewById 初始化成员变量
        View foundTitle = findViewById(R.id.textview_settings_view_radio_button_title);
        this.titleView = (AppCompatTextView) foundTitle;

        View foundDelete = findViewById(R.id.imageview_settings_view_radio_button_delete);
        AppCompatImageView imageView = (AppCompatImageView) foundDelete;
        this.deleteButton = imageView;

        View foundRadio = findViewById(R.id.radio_button_settings_view);
        MaterialRadioButton radioButton = (MaterialRadioButton) foundRadio;
        this.radioButton = radioButton;

        View foundDivider = findViewById(R.id.divider_settings_view_radio_button);
        this.divider = (MaterialDivider) foundDivider;

        // 设置点击监听器
        UiUtils.setDebouncedClickListener(imageView, 500L, new CustomSoundAction(this, 0));
        UiUtils.setDebouncedClickListener(this, 150L, new CustomSoundAction(this, 1));
        // Every check change, including one from setChecked, posts a tint update so the radio
        // colour follows its state.
        radioButton.setOnCheckedChangeListener((button, isChecked) -> post(() -> applyButtonTint(this)));
        setForeground(ContextCompat.getDrawable(context, R.drawable.ripple));
    }
}
