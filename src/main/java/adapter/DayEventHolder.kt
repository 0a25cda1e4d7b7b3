/*
 * Shows one EventRecord as a list row: its label on a date button, a menu button, and an icon
 * whose content depends on the category. applyTheme styles the container and buttons once per
 * palette, while bind sets every category-dependent view again on each call because RecyclerView
 * reuses holders. Birthdays try to load the linked contact's photo and append an age, notes show
 * their icon labelled with the alarm time, and holidays and other types hide the icon.
 */
package adapter

import android.Manifest
import android.content.ContentResolver
import android.content.ContentUris
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import calendar.event.CategoryType
import calendar.event.EventRecord
import calendar.event.SimpleDate
import calendar.view.LabeledIconDrawable
import images.ImageUtils
import utils.CalendarUtils
import ru.QuareRen.android.JustCalendar.R
import java.io.InputStream
import java.util.Calendar

class DayEventHolder(view: View) : BaseHolder(view) {

    val dateButton = view.findViewById<Button>(R.id.dateButton)
    val menuButton = view.findViewById<ImageButton>(R.id.menuButton)
    val iconButton = view.findViewById<ImageButton>(R.id.iconButton)

    /**
     * Screen density, passed to LabeledIconDrawable together with the note icon.
     */
    val density = view.resources.displayMetrics.density

    override fun applyTheme() {
        themeGroup(root, R.id.eventContainer)
        // The event info area stays hidden for every row styled here.
        root.findViewById<View>(R.id.eventInfo).visibility = View.GONE
        dateButton.setBackground(theme.buildTextButton())
        menuButton.setBackground(theme.buildTextButton())
        menuButton.setImageResource(R.drawable.ic_menu)
    }

    override fun bind(position: Int, item: Any) {
        val event = item as EventRecord
        val view = root

        // Current date, compared field by field with the birthday's first date below.
        val currentDate = SimpleDate(CalendarUtils.getCalendar(0, true))

        dateButton.text = event.label
        val eventType = event.category.type
        // Only holidays and notes are marked clickable; the click listener is attached for every
        // type.
        dateButton.isClickable = (eventType == CategoryType.HOLIDAY) || (eventType == CategoryType.NOTE)
        dateButton.setOnClickListener(ClickListener(this, item, 0))

        // Holidays get no menu; other types set it visible again, since a reused holder may have
        // hidden it.
        menuButton.visibility = if (eventType == CategoryType.HOLIDAY) View.GONE else View.VISIBLE
        menuButton.setOnClickListener(ClickListener(this, item, 1))
        var iconDesc = ""
// 🎂 День рождения
        if (eventType == CategoryType.BIRTHDAY) {

            iconButton.visibility = View.VISIBLE
            // The generic event icon stays when there is no contact reference or READ_CONTACTS is
            // not granted.
            iconButton.setBackgroundResource(R.drawable.ic_event)
            if (event.reference != "") {
                val context = view.context
                // reference holds a numeric contact id; toInt throws on any other non-empty text.
                val contactId = event.reference.toInt()
                var contactIcon: Drawable? = null
                val granted = context.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                if (granted) {
                    val contentResolver: ContentResolver = context.contentResolver
                    val contactUri: Uri = ContentUris.withAppendedId(
                        ContactsContract.Contacts.CONTENT_URI,
                        contactId.toLong()
                    )

                    // Any error while opening the photo falls back to the generic icon, the same
                    // as a contact without a photo.
                    val photoStream: InputStream? = try {
                        ContactsContract.Contacts.openContactPhotoInputStream(
                            contentResolver,
                            contactUri
                        )
                    } catch (e: Exception) {
                        null
                    }

                    if (photoStream == null) {
                        val res = context.resources
                        contactIcon = res.getDrawable(R.drawable.ic_event)
                    } else {

                        // use closes the stream once the bitmap is decoded.
                        contactIcon = BitmapDrawable(context.resources, photoStream.use { BitmapFactory.decodeStream(it) });
                    }
                    iconButton.background = contactIcon
                }
            }

            val firstDate = event.firstDate
            val age = event.age
            // Zero is a valid age; a null or negative age adds no suffix.
            if (age != null && age >= 0) {
                var style = ""
                var s: String = dateButton.text.toString()

// Дата первого события ещё не наступила
                if (currentDate.year < firstDate.year
                    || currentDate.year == firstDate.year && (currentDate.month < firstDate.month
                    || currentDate.month == firstDate.month && (currentDate.day < firstDate.day
                    || currentDate.day == firstDate.day && (currentDate.hour < firstDate.hour
                    || currentDate.hour == firstDate.hour && (currentDate.minute < firstDate.minute
                    || currentDate.minute == firstDate.minute && (currentDate.sequence < firstDate.sequence
                    || currentDate.sequence == firstDate.sequence && currentDate.timeMillis < firstDate.timeMillis)))))
                ) {
                    style = view.resources.getString(R.string.birthday_style)
                }
// 🧾 Текст с возрастом
                val years: String = view.resources.getQuantityString(R.plurals.age_years, age, age)
                // Label L becomes L + " (" + style + years + ")", with years taken from the plural
                // resource for the age.
                s += " (" + style + years + ")"
                dateButton.text = s
            }
// 📝 Заметка
        } else if (eventType == CategoryType.NOTE) {
            iconButton.visibility = View.VISIBLE
            val time = event.alarmMillis
            // A zero alarm means no time label, so iconDesc stays empty.
            if (time != 0L) {

                val eventCalendar = CalendarUtils.getCalendar(0, false)
                eventCalendar.setTimeInMillis(time)

                val h = eventCalendar.get(Calendar.HOUR_OF_DAY)
                val m = eventCalendar.get(Calendar.MINUTE)

                // Minutes are zero-padded but hours are not: 9 h 5 min gives 9:05, 14 h 30 min
                // gives 14:30.
                iconDesc = "$h:${if (m < 10) "0" else ""}$m"
            }

            val icon = ImageUtils.loadIcon(event.icon)
            // Rebuilt on each bind from the loaded icon, the palette's primary color and the time
            // text.
            iconButton.background = LabeledIconDrawable(icon, theme.primaryColorDrawable(), iconDesc, density)
// 🎉 Праздник и прочие типы
        } else {
            iconButton.visibility = View.GONE
        }
    }
}
