/*
 * Robolectric tests of booking under Chinese resources: a signed-in user picks a date in the
 * calendar pop-up and a slot in the options picker, books, and finds the booking in the
 * appointment list. Other tests cover the refusals for a missing date or time, a Monday or a full
 * slot, and the list with no booking or an ended session. Checks read the screens, the latest
 * toast or the backend's appointment table.
 */
package com.melvira.www

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.CalendarView
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvira.www.function.appoint.AppointActivity
import com.melvira.www.function.appoint.MyAppointActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.DayOfWeek
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN")
class AppointTest : AppTest() {

    @Before
    fun noBookings() {
        // JUnit runs the base class's @Before methods first, so this clears bookings after the
        // backend has reloaded its data.
        backend.store.table("appointment").clear()
    }

    /** A day two or three days ahead that is not a Monday (the calendar allows today to today+6). */
    private fun dayAhead(): LocalDate {
        // Two days ahead stays inside the calendar's range; when that is a Monday the next day is
        // used, three days ahead.
        val day = LocalDate.now().plusDays(2)
        return if (day.dayOfWeek == DayOfWeek.MONDAY) day.plusDays(1) else day
    }

    /**
     * Matches the date row's text, with month and day padded to two digits: month 3 and day 7 show
     * as 03 and 07.
     */
    private fun shown(day: LocalDate) = "%d年%02d月%02d日".format(day.year, day.monthValue, day.dayOfMonth)

    /** Opens the date pop-up from the date row, taps [day] in its calendar as the calendar reports a tap, confirms. */
    private fun pickDate(activity: AppointActivity, day: LocalDate, confirm: Boolean = true) {
        activity.findViewById<TextView>(R.id.ContentTop)!!.performClick()
        val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        val calendar = pop.findViewById<CalendarView>(R.id.calenderView)!!
        // The calendar keeps its date listener in an inner delegate, declared on the delegate's
        // class or one of its superclasses, so the loop climbs until it finds the field.
        val delegate = CalendarView::class.java.getDeclaredField("mDelegate").apply { isAccessible = true }.get(calendar)
        var type: Class<*> = delegate.javaClass
        while (type.declaredFields.none { it.name == "mOnDateChangeListener" }) type = type.superclass
        val listener = type.getDeclaredField("mOnDateChangeListener").apply { isAccessible = true }
            .get(delegate) as CalendarView.OnDateChangeListener
        // Calling the listener is what a tap on a day does; its month is zero-based, hence
        // monthValue - 1.
        listener.onSelectedDayChange(calendar, day.year, day.monthValue - 1, day.dayOfMonth)
        if (confirm) pop.findViewById<View>(R.id.ivReservation)!!.performClick()
    }

    /** Taps the time row and picks the slot starting at [begin] in the picker the day's places fill. */
    private fun pickSlot(activity: AppointActivity, begin: String): String {
        activity.findViewById<TextView>(R.id.ContentBottom)!!.performClick()
        // The slots come from the backend on another thread, so the dialog appears only after that
        // answer is handled.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        // OptionsPickerView adds the NumberPicker to this frame before its two divider lines, so
        // it is child 0.
        val picker = dialog.findViewById<View>(R.id.optionspicker)!!.let { (it as android.view.ViewGroup).getChildAt(0) as NumberPicker }
        val index = picker.displayedValues.indexOfFirst { it.startsWith(begin) }
        picker.value = index
        dialog.findViewById<View>(R.id.btnSubmit)!!.performClick()
        // Returns the whole label, which adds the places left to the time range that the time row
        // shows.
        return picker.displayedValues[index]
    }

    @Test
    fun bookAnAppointmentAndSeeIt() {
        signIn()
        val activity = Robolectric.buildActivity(AppointActivity::class.java).setup().get()
        assertEquals("预约信息", activity.findViewById<TextView>(R.id.titleName)!!.text)
        val day = dayAhead()
        pickDate(activity, day)
        assertEquals(shown(day), activity.findViewById<TextView>(R.id.ContentTop)!!.text.toString())

        assertEquals("09:00-10:00 剩余10个", pickSlot(activity, "09:00"))
        assertEquals("09:00-10:00", activity.findViewById<TextView>(R.id.ContentBottom)!!.text.toString())
        activity.findViewById<View>(R.id.Btn)!!.performClick()
        waitUntil { activity.isFinishing }
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast())
        val booking = backend.store.table("appointment").single()
        // The stored booking takes ID number and name from the signed-in account's profile, and
        // its times field joins the ISO day and the slot.
        assertEquals("360102199001010018", booking["idcard"])
        assertEquals("张三", booking["user_name"])
        assertEquals("$day 09:00-10:00", booking["times"])

        val mine = Robolectric.buildActivity(MyAppointActivity::class.java).setup().get()
        val list = mine.findViewById<RecyclerView>(R.id.recyclerView)!!
        waitUntil { list.adapter?.itemCount == 1 }
        // A RecyclerView creates its rows only during layout, so without these calls getChildAt(0)
        // would be null.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        val row = list.getChildAt(0)
        assertEquals("市民中心", row.findViewById<TextView>(R.id.titleName)!!.text)
        assertEquals("$day 09:00-10:00", row.findViewById<TextView>(R.id.tvTime)!!.text)
        assertEquals("张三", row.findViewById<TextView>(R.id.tvUserName)!!.text)
        assertTrue(row.findViewById<ImageView>(R.id.ivQcode)!!.drawable is BitmapDrawable)
        assertEquals(View.GONE, mine.findViewById<View>(R.id.emptyNet)!!.visibility)
    }

    @Test
    fun bookingNeedsADayThatIsNotAMondayAndATime() {
        signIn()
        val activity = Robolectric.buildActivity(AppointActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.Btn)!!.performClick()
        assertEquals("请选择预约日期", ShadowToast.getTextOfLatestToast())
        activity.findViewById<View>(R.id.ContentBottom)!!.performClick()
        assertEquals("请选择预约日期", ShadowToast.getTextOfLatestToast())

        // The first Monday at least one day ahead: from a Wednesday, Thursday is the start and the
        // Monday found is five days on.
        val monday = LocalDate.now().plusDays(1).with(java.time.temporal.TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY))
        pickDate(activity, monday, confirm = false)
        assertEquals("周一闭馆暂不支持预约", ShadowToast.getTextOfLatestToast())
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.ivReservation)!!.performClick()
        assertNotEquals(shown(monday), activity.findViewById<TextView>(R.id.ContentTop)!!.text.toString())

        pickDate(activity, dayAhead())
        activity.findViewById<View>(R.id.Btn)!!.performClick()
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast())
        assertEquals(0, backend.store.table("appointment").size)
    }

    /**
     * The same Monday toast is expected under US English qualifiers, so the refusal does not
     * change with the device locale.
     */
    @Test
    @Config(qualifiers = "en-rUS")
    fun mondayIsClosedWhateverTheDeviceLanguage() {
        signIn()
        val activity = Robolectric.buildActivity(AppointActivity::class.java).setup().get()
        pickDate(activity, LocalDate.now().plusDays(1).with(java.time.temporal.TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY)), confirm = false)
        assertEquals("周一闭馆暂不支持预约", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFullSlotRefusesTheNextBooking() {
        signIn()
        val day = dayAhead()
        // Four other users fill the 16:00 slot that day; the picker then shows 0 places left, so
        // its capacity in the backend is four, against ten for the empty 09:00 slot.
        repeat(4) {
            backend.store.insert("appointment", mutableMapOf<String, Any>("day" to day.toString(), "slot" to "16:00", "userid" to "other$it"))
        }
        val activity = Robolectric.buildActivity(AppointActivity::class.java).setup().get()
        pickDate(activity, day)
        assertEquals("16:00-17:00 剩余0个", pickSlot(activity, "16:00"))
        activity.findViewById<View>(R.id.Btn)!!.performClick()
        // The backend refuses the booking, the full-slot toast appears, and the screen stays open
        // with no fifth row stored.
        waitUntil { ShadowToast.getTextOfLatestToast() == "该时段预约已满" }
        assertTrue(!activity.isFinishing)
        assertEquals(4, backend.store.table("appointment").size)
    }

    @Test
    fun myAppointmentWithoutBookingOrSession() {
        signIn()
        val none = Robolectric.buildActivity(MyAppointActivity::class.java).setup().get()
        val empty = none.findViewById<View>(R.id.emptyNet)!!
        waitUntil { empty.visibility == View.VISIBLE }
        assertEquals("暂无预约信息", empty.findViewById<TextView>(R.id.tvDes)!!.text)

        // Ending the session on the backend leaves the cached token in place, so the next list
        // request is refused and the screen shows the expired-login text.
        backend.store.logout(com.melvira.www.util.CacheUtils.getString("accessToken"))
        val expired = Robolectric.buildActivity(MyAppointActivity::class.java).setup().get()
        val emptyNet = expired.findViewById<View>(R.id.emptyNet)!!
        waitUntil { emptyNet.visibility == View.VISIBLE }
        assertEquals("登录已过期", emptyNet.findViewById<TextView>(R.id.tvDes)!!.text)
    }
}
