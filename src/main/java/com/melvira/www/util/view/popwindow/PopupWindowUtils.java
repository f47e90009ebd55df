/*
 * Opens PopupWindows for choosing a vegetable type from a 4-column grid or a booking date from a
 * CalendarView, and writes the chosen date into TextViews the caller passes in. setOpenSortWindow
 * hangs the grid below an anchor view and returns its PopWindowsAdapter. setDateWindow and
 * setTimeWindow fill the screen from the bottom, keep the current pick in selectedDay and refuse
 * Mondays through getWeek. Only setDateWindow derives dayOfMonth when the choice is confirmed, and
 * getDay reports that value. closePopupWindow dismisses the last window opened.
 */
package com.melvira.www.util.view.popwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvira.www.R;
import com.melvira.www.function.index.fragments.vegetables.VegetableTypeBeanItem;
import com.melvira.www.util.UIHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Builds full-width popups for picking a variety or a date. Each call replaces popupWindow, and
 * selectedDay and dayOfMonth are shared by whichever date window was opened last.
 */
public class PopupWindowUtils {

    private Context context;

    private String mTitle;

    private String mText;

    private String mUrl;

    public PopupWindow popupWindow;

    private Bitmap bitmap=null;

    /**
     * Epoch milliseconds of the date currently chosen in an open calendar. It is reset to now each
     * time a date window opens, and after that it changes only through the opening rules or an
     * accepted non-Monday tap.
     */
    long selectedDay=0;

    /**
     * Day of month, from 1 to 31, stored by the last confirm in setDateWindow; it stays at -1
     * until one happens.
     */
    int dayOfMonth=-1;

    public PopupWindowUtils(Context context) {
        this.context = context;
    }

    public PopupWindowUtils(Context context, String title, String text, String url) {
        this.context = context;
        mTitle = title;
        mText = text;
        mUrl = url;
    }

    /**
     * A window that was already closed by its own close or confirm button is not showing, so it
     * stays in the field.
     */
    public void closePopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * 选择品种
     */
    public PopWindowsAdapter setOpenSortWindow(View mViewParent, List<VegetableTypeBeanItem> mList, @LayoutRes int layoutId) {
        // The width matches the parent; on API 24 and above, showAsDropDown replaces the height.
        popupWindow = new PopupWindow(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(R.layout.pop_item_vegetable, null);
        popupWindow.setFocusable(true); // 设置popWindow弹出窗体可获取焦点
        popupWindow.setTouchable(true); // 设置popWindow弹出窗体是否可点击
        popupWindow.setOutsideTouchable(false); //设置popupWindow在弹窗时外部是否可点击
        popupWindow.setContentView(view); //父布局
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //  控制popupwindow的显示
        showAsDropDown(popupWindow, mViewParent, 0, 0);

        //关闭按钮
        view.findViewById(R.id.tvSelectClose).setOnClickListener(v -> popupWindow.dismiss());

        // The grid has 4 columns. No item click listener is set here, so the caller uses the
        // returned adapter to handle clicks.
        RecyclerView rvSort = view.findViewById(R.id.rvOpenSort);
        rvSort.setLayoutManager(new GridLayoutManager(context, 4));
        PopWindowsAdapter mAdapter = new PopWindowsAdapter(mList, layoutId);
        rvSort.setAdapter(mAdapter);
        return mAdapter;
    }

    public void setDateWindow(View mViewParent, TextView tvDate,TextView tvTime,int day){
        popupWindow = new PopupWindow(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_calendardate, null);
        popupWindow.setFocusable(true); // 设置popWindow弹出窗体可获取焦点
        popupWindow.setTouchable(true); // 设置popWindow弹出窗体是否可点击
        popupWindow.setOutsideTouchable(false); //设置popupWindow在弹窗时外部是否可点击
        popupWindow.setContentView(view); //父布局
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //  控制popupwindow的显示
        popupWindow.showAtLocation(mViewParent,Gravity.BOTTOM,0,0);

        //日历控件
        CalendarView calendarView=view.findViewById(R.id.calenderView);
        calendarView.setMaxDate(System.currentTimeMillis()+6*24*3600*1000);//设置最大的日期为当前时间6天后
        selectedDay = System.currentTimeMillis();//这个要记住 默认是当前时间
        Calendar calendar=Calendar.getInstance(); //获取一个Calendar对象
        Date nowDate=new Date(System.currentTimeMillis());
        calendar.setTime(nowDate); //设置时间为当前时间
        int hour =calendar.get(Calendar.HOUR_OF_DAY); //获取当前时


        // Opening rules: if today is Monday, both the default date and the earliest date become
        // tomorrow. Otherwise, from 17:00 the earliest date is tomorrow, or the day after if
        // tomorrow is Monday, and before 17:00 today can still be chosen. For example, on a Sunday
        // at 18:00 tomorrow is Monday, so selectedDay moves 48 hours ahead to Tuesday.
        if(getWeek(new Date(selectedDay)).contains("一")){
            selectedDay=selectedDay+24*3600*1000;
            calendarView.setDate(selectedDay);
            calendarView.setMinDate(System.currentTimeMillis()+24*3600*1000);//设置选取的最小日期是明天
        }else {
            if (hour >= 17) {//如果是17点后就要选择后天了
                if(getWeek(new Date(System.currentTimeMillis()+24*3600*1000)).contains("一")){
                    selectedDay=selectedDay+48*3600*1000;//设置默认选取日期
                    calendarView.setDate(selectedDay);
                    calendarView.setMinDate(System.currentTimeMillis()+48*3600*1000);
                }else {
                    // selectedDay becomes tomorrow, and the same moment is used as the earliest
                    // selectable date.
                    selectedDay=selectedDay+24*3600*1000;
                    calendarView.setMinDate(selectedDay);
                }
            }else{ //今天下午五点前
                // selectedDay stays at now, so confirming without a tap books today.
                calendarView.setMinDate(System.currentTimeMillis());
            }
        }
        //calendarview日期选择监听
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView calendarView, int year, int month,
                                            int dayofMonth) {
                // CalendarView months start at 0, hence the +1. Month 0 with day 5 gives text
                // ending in -1-5, which the yyyy-MM-dd pattern still parses.
                String expectTime = year + "-" + (month + 1) + "-" + dayofMonth;//这样的话 可以直接获得当前日历上的日期
                SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd");//创建日期
                try {
                    Date selectDate=sFormat.parse(expectTime);
                    // A Monday tap is refused: a toast is shown and the calendar jumps back to the
                    // previous selectedDay, which keeps its value.
                    if(getWeek(selectDate).contains("一")){
                        UIHelper.INSTANCE.showToastAsCenter(context.getApplicationContext(), "周一闭馆暂不支持预约");
                        calendarView.setDate(selectedDay);
                    }else {
                        selectedDay = selectDate.getTime();
                    }
                } catch (ParseException e) {
                    // If parsing fails, selectedDay keeps its last value.
                    e.printStackTrace();
                }
            }
        });

        //关闭
        view.findViewById(R.id.tvClose).setOnClickListener(v -> popupWindow.dismiss());
        //点击顶部空白处关闭
        view.findViewById(R.id.topContent).setOnClickListener(v -> popupWindow.dismiss());
        //确定选择
        view.findViewById(R.id.ivReservation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date=new Date(selectedDay);
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日");
                String str= sdf.format(date);
                // In yyyy年MM月dd日 the two day digits sit at indexes 8 and 9, so a string ending in
                // 月07日 gives dayOfMonth 7.
                String dayText=str.substring(8,10);
                dayOfMonth=Integer.valueOf(dayText);
                tvDate.setText(str);//将日期显示在tvDate上
                // Replaces any earlier time text with a prompt to choose a booking time, because a
                // new date has been set.
                tvTime.setText("请选择预约时间");
                popupWindow.dismiss();
            }
        });
    }

    public int getDay() {
        return dayOfMonth;
    }

    /**
     * Uses the same calendar layout and Monday check as setDateWindow, without the Monday-today
     * and 17:00 rules: today is the earliest date and six days ahead is the latest.
     */
    public void setTimeWindow(View mViewParent, TextView textView,String title){
        popupWindow = new PopupWindow(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_calendardate, null);
        popupWindow.setFocusable(true); // 设置popWindow弹出窗体可获取焦点
        popupWindow.setTouchable(true); // 设置popWindow弹出窗体是否可点击
        popupWindow.setOutsideTouchable(false); //设置popupWindow在弹窗时外部是否可点击
        popupWindow.setContentView(view); //父布局
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //  控制popupwindow的显示
        popupWindow.showAtLocation(mViewParent,Gravity.BOTTOM,0,0);

        //日历控件
        CalendarView calendarView=view.findViewById(R.id.calenderView);
        calendarView.setMaxDate(System.currentTimeMillis()+6*24*3600*1000);//设置最大的日期为当前时间6天后
        selectedDay = System.currentTimeMillis();//这个要记住 默认是当前时间

        // Today stays selectable at any hour; the default selectedDay is now.
        calendarView.setMinDate(System.currentTimeMillis());

        //calendarview日期选择监听
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView calendarView, int year, int month,
                                            int dayofMonth) {
                String expectTime = year + "-" + (month + 1) + "-" + dayofMonth;//这样的话 可以直接获得当前日历上的日期
                SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd");//创建日期
                try {
                    Date selectDate=sFormat.parse(expectTime);
                    if(getWeek(selectDate).contains("一")){
                        UIHelper.INSTANCE.showToastAsCenter(context.getApplicationContext(), "周一闭馆暂不支持预约");
                        calendarView.setDate(selectedDay);
                    }else {
                        selectedDay = selectDate.getTime();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        //关闭
        view.findViewById(R.id.tvClose).setOnClickListener(v -> popupWindow.dismiss());
        //确定选择
        view.findViewById(R.id.ivReservation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes only the formatted date. dayOfMonth is not updated here.
                Date date=new Date(selectedDay);
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日");
                String str= sdf.format(date);
                textView.setText(str);//将日期显示在textView上
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 获取日期是星期几
     * @param date
     * @return
     */
    public static String getWeek(Date date) {
        // Short weekday name in Chinese, whatever the device language, as the Monday checks
        // match "一" against it.
        SimpleDateFormat sdf = new SimpleDateFormat("E", Locale.CHINA);
        return sdf.format(date);
    }

    /**
     * On API 24 and above, the height is set to the space from the bottom of the anchor's visible
     * area to the bottom of the display. For example, a 1920-pixel-high display with the anchor
     * ending at 400 gives 1520. Older versions show the window with the height it already has.
     */
    public static void showAsDropDown(PopupWindow pw, View anchor, int xoff, int yoff) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            pw.setHeight(height);
            pw.showAsDropDown(anchor, xoff, yoff);
        } else {
            pw.showAsDropDown(anchor, xoff, yoff);
        }
    }
}
