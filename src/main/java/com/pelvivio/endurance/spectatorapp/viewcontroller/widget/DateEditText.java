/*
 * Text field that is filled only through a date picker: it cannot take focus, so no keyboard
 * opens, and a click shows the picker dialog. The chosen date is written back as month/day/year
 * text. The picker needs a FragmentActivity context; in any other context clicks do nothing.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import pelvirel.iconify.fonts.ActivityCloudIcons;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateEditText extends AppCompatEditText implements View.OnClickListener,
    DatePickerDialog.OnDateSetListener {
  private DatePickerDialog mDatePicker;

  public DateEditText(Context context) {
    this(context, null);
  }

  public DateEditText(Context context, AttributeSet attrs) {
    this(context, attrs, R.attr.editTextStyle);
  }

  public DateEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    initUI();
    initAction();
  }

  private void initUI() {
    // The third slot is the right drawable, a down icon tinted with the current hint color.
    setCompoundDrawables(null, null,
        IconUtils.buildMenuIcon(getContext(), ActivityCloudIcons.ac_icon_ic_back_down, getCurrentHintTextColor()),
        null);
    setFocusable(false);
    setLongClickable(false);
    setClickable(true);
    setInputType(InputType.TYPE_TEXT_VARIATION_URI);
  }

  private void initAction() {
    setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    // The dialog is created once and reused; the isAdded check stops a second tap from showing it
    // again while it is open.
    if (mDatePicker == null) {
      mDatePicker = DatePickerDialog.newInstance(this);
    }

    if (mDatePicker.isAdded()) {
      return;
    }

    FragmentManager fragmentManager = getFragmentManager();
    if (fragmentManager == null) {
      return;
    }

    mDatePicker.show(fragmentManager, "Date_Picker_Dialog");
  }

  private FragmentManager getFragmentManager() {
    Context context = getContext();

    FragmentManager fragmentManager = null;

    if (context != null && context instanceof FragmentActivity) {
      fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
    }

    return fragmentManager;
  }

  @Override
  public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
    // Calendar.getInstance starts from the current time, and set replaces only year, month and
    // day. The month goes straight into Calendar.set, which counts from 0, so month 0 with day 5
    // formats as 01/05 followed by the year.
    Calendar calendar = Calendar.getInstance();
    calendar.set(year, month, day);

    String format = "MM/dd/yyyy";
    SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);

    setText(sdf.format(calendar.getTime()));
  }
}
