package fr.valdavan.library_bowowidgetcatalog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

// Classe Calendar (custom control)

public class BOWOCalendar extends LinearLayout
{
    // Declaration.
    private static final String                             LOGTAG                      = "Calendar View";
    /**
     * Six rows of seven days. A month starts at most six cells into the grid and has at most 31
     * days, so 6 + 31 = 37 cells always fit. The remaining cells come from the following month.
     */
    private static final int                                DAYS_COUNT                  = 42; // Nombre de jour par défaut dans la grille (un affichage complet tout le temps).
    private static final String                             DATE_FORMAT                 = "MMM yyyy"; // Format du label du titre du calendrier.
    private String                                          dateFormat;                     // Format du label du titre du calendrier (variable réelle). (DATE_FORMAT)

    Locale                                                  locale                      = Locale.FRANCE;    // Culture utilisée pour le calendrier.
    TimeZone                                                tz1                         = TimeZone.getTimeZone("GMT");  // Fuseau horaire du calendrier de référence.
    /**
     * Months move on this instance. It reads its fields in the device default time zone, as the
     * date helpers below (Calendar.getInstance()) and the cells do.
     */
    private Calendar                                        currentDate                 = Calendar.getInstance(locale);    // Le mois actuellement affiché (calendrier de référence).

    private ImageView                                       btnPrev; // Bouton précédent (mois précédent).
    private ImageView                                       btnNext; // Bouton suivant (mois suivant).
    private TextView                                        txtDate; // Entête de date affichée (sous format DATE_FORMAT).
    private GridView                                        grid; // La grille qui va accueillir le calendrier.
    private BOWOCalendarAdapter calendarAdapter; // L'adapter qui remplit la grille.
    private Date                                            dateMax; // Date maximale de réservation du RDV.
    private Date                                            displayedMonth; // Le mois actuellement affiché dans le calendrier.
    private ArrayList<Date>                                 closedDayList; // La liste des jours fériés.

    private BOWOCalendarEventHandler                        eventHandler                = null; // Gestionnaire d'événements (Event handler).

    // Constructeurs logiques (et réglementaires).
    public BOWOCalendar(Context context)
    {
        // None of the constructors inflate the layout. start must run before the view is shown or
        // clicked.
        super(context);
    }
    public BOWOCalendar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    public BOWOCalendar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    // Méthode de démarrage qui gonfle le calendar.
    public void start(Date newDateMax, ArrayList<Date> newClosedDayList)
    {
        // 1) Assignation de values déclarées.
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // start inflates into this view each time it is called.
        mInflater.inflate(R.layout.control_calendar, this);
        dateFormat        = DATE_FORMAT;

        // Starts at the current instant, and currentDate is moved to it so that both show the
        // same month.
        displayedMonth     = new Date();
        currentDate.setTime(displayedMonth);
        // dateMax must not be null, because every render and every selectability check reads it.
        dateMax           = newDateMax;
        // Iterated on every cell and every click. An empty list means no closed days.
        closedDayList     = newClosedDayList;

        // 3) Assignation des éléments graphiques (i.e. récupération des éléments graphiques gonflés).
        assignUiElements();

        // 4) Assignation des événements click sur ces éléments graphiques.
        assignClickHandlers();

        // 5) Mise à jour "gonflage" du clendar.
        updateCalendar(null);
    }

    // Assignation réelle des éléments graphiques (i.e. récupération des éléments graphiques images et labels (mois + jours) gonflés).
    private void assignUiElements()
    {
        // Layout est inflated, déclaration
        btnPrev   = findViewById(R.id.calendar_prev_button);
        btnNext   = findViewById(R.id.calendar_next_button);
        txtDate    = findViewById(R.id.calendar_date_display);
        grid       = findViewById(R.id.calendar_grid);
    }

    // Méthode qui permet de rendre invisibles les buttons pour changer de mois.
    // - Bouton précédent = invisible sur le mois actuel (ou avant).
    // - Bouton suivant    = invisible sur le mois de la date maximale du rdv (ou après).
    private void updateVisibilityChangeMonthButton()
    {
        // c holds now and cDateMax holds dateMax, both in the default time zone. The checks below
        // look only at year and month.
        Calendar c = Calendar.getInstance();
        Calendar cDateMax = Calendar.getInstance();

        cDateMax.setTime(dateMax);

        // Mois absolus (année * 12 + mois) pour gérer le changement d'année.
        int shownMonth = currentDate.get(Calendar.YEAR) * 12 + currentDate.get(Calendar.MONTH);

        // 1) Invisible si le mois affiché est le mois actuel ou avant.
        if (shownMonth <= c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH))
            btnPrev.setVisibility(View.INVISIBLE);
        else btnPrev.setVisibility(View.VISIBLE);

        // 2) Invisible si le mois affiché est le mois de la date maximale ou après.
        if (shownMonth >= cDateMax.get(Calendar.YEAR) * 12 + cDateMax.get(Calendar.MONTH))
            btnNext.setVisibility(View.INVISIBLE);
        else btnNext.setVisibility(View.VISIBLE);
    }

    // Assignation des événements click sur ces éléments graphiques (flèches de changement de mois, et surtout le gridView / chaque cellule).
    private void assignClickHandlers()
    {
        // 1) Bouton permettant de passer au mois suivant (mois+1).
        btnNext.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Mois+1.
                currentDate.add(Calendar.MONTH, 1);
                // displayedMonth must follow currentDate before updateCalendar, because the adapter
                // greys out cells whose month differs from it. setTime mutates the shared
                // instance, so no reference to it goes stale.
                displayedMonth.setTime(currentDate.getTime().getTime());

                // Réaffichage en conservant le jour sélectionné.
                updateCalendar(calendarAdapter.selectedDay);
            }
        });

        // 2) Bouton permettant de passer au mois précédent (mois-1).
        btnPrev.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Mois-1.
                currentDate.add(Calendar.MONTH, -1);
                displayedMonth.setTime(currentDate.getTime().getTime());

                // Réaffichage en conservant le jour sélectionné.
                updateCalendar(calendarAdapter.selectedDay);
            }
        });

        // 3) GridView.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() // NEW ANONYME (AdapterView)
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Récupération du texteView (i.e. la réunion d'un numéro + backgroundColor).
                Date date = calendarAdapter.getDay((TextView) view);

                // Calendars / Dates / Options
                Calendar cDate                      = Calendar.getInstance();
                // getDay maps the clicked TextView back to the date recorded when getView drew it.
                // It is null for a view never recorded.
                cDate.setTime(date);
                Calendar cNow                       = Calendar.getInstance();
                // cNow holds the month on screen, not today.
                cNow.setTime(displayedMonth);

                // 1) Toast si cliqué sur un jour non-sélectionnable.
                if (!isDateSelectionnable(date))
                {
                    Toast.makeText(getContext(), "Jour non selectionnable", Toast.LENGTH_LONG).show();
                    // Returns before the selection or the handler is touched, so an unselectable
                    // day changes nothing and is never reported.
                    return;
                }

                // 2) Remise à l'état normal du jour précédemment sélectionné.
                if (calendarAdapter.getPositionChecked() != -1)
                {
                    // Only reached after the -1 check, because getCheckedTextView returns null
                    // when nothing is checked.
                    TextView tv = calendarAdapter.getCheckedTextView();
                    tv.setBackgroundResource(R.drawable.cell_background);
                    // Today keeps its own text colour here, as in step 3.
                    if (!isDateEqual(calendarAdapter.selectedDay, new Date()))
                        tv.setTextColor(Color.BLACK);
                    tv.setTypeface(null, Typeface.NORMAL);
                }

                // 3) Coloration en blanc et en gras du jour sélectionné (sauf aujourd'hui pour la couleur).
                if (!isDateEqual(date, new Date()))
                    ((TextView) view).setTextColor(Color.WHITE);
                ((TextView) view).setTypeface(null, Typeface.BOLD);

                // 4) Selection du nouvellement jour.
                calendarAdapter.setPositionChecked(date);
                view.setBackgroundResource(R.drawable.cell_background_validate);

                // Mois absolus (année * 12 + mois) pour gérer le changement d'année.
                int clickedMonth = cDate.get(Calendar.YEAR) * 12 + cDate.get(Calendar.MONTH);
                int shownMonth   = cNow.get(Calendar.YEAR) * 12 + cNow.get(Calendar.MONTH);

                // 5) Précédent mois (i.e. jours 1).
                if (clickedMonth < shownMonth)
                {
                    // Mois-1.
                    currentDate.add(Calendar.MONTH, -1);
                    // A leading cell from the previous month was clicked. Step back one month and
                    // rebuild with the date selected; the new adapter replaces the marking done
                    // above.
                    displayedMonth.setTime(currentDate.getTime().getTime());

                    // Réaffichage avec le jour nouvellement sélectionné.
                    updateCalendar(date);
                }

                // 6) Suivant mois (i.e. jours 1).
                if (clickedMonth > shownMonth)
                {
                    // Mois+1.
                    currentDate.add(Calendar.MONTH, 1);
                    // Same as above for a trailing cell from the next month.
                    displayedMonth.setTime(currentDate.getTime().getTime());

                    // Réaffichage avec le jour nouvellement sélectionné.
                    updateCalendar(date);
                }

                // The handler is optional. It is told only after the grid has been updated, and
                // only for selectable days.
                if (eventHandler == null)
                    return;

                eventHandler.onDayClick(date); // Handle interface BOWOCalendarEventHandler.
            }
        });
    }

    // Méthode de mise à jour "gonflage" du calendar.
    public void updateCalendar(Date selectedDay)
    {
        // 1) ArrayList => rajouter les différentes cellules du mois actif dans le gridView.
        ArrayList<Date> cells = new ArrayList<>();
        // Cloned so that moving to the first day and back to the grid start leaves currentDate on
        // the displayed month.
        Calendar calendar = (Calendar)currentDate.clone();

        // Déterminer le premier jour de la semaine à placer (la grille commence un lundi).
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Subtracting 2 gives Monday=0 through
        // Saturday=5, and Sunday's -1 becomes 6. A month beginning on a Wednesday (4) therefore
        // has 2 leading cells.
        int monthBeginningCell = (calendar.get(Calendar.DAY_OF_WEEK) - 2);if (monthBeginningCell < 0) monthBeginningCell = 6;
        // Step back to the Monday that opens the first row.
        calendar.add(Calendar.DAY_OF_MONTH, -monthBeginningCell);

        // Mise à jour du calendrier (ajout d'autant de cellules que nécessaire, maxmum 42 possibles) par rapport à la position retirée en arrière.
        while (cells.size() < DAYS_COUNT)
        {
            cells.add(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // 2) Return du gonflage.
        calendarAdapter = new BOWOCalendarAdapter(getContext(), cells, selectedDay);
        // Each render builds a fresh adapter with no checked position. It is set again when
        // getView draws selectedDay.
        grid.setAdapter(calendarAdapter);

        // 3) Affichage du mois courant dans l'entête (locale FRANCE).
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.FRANCE);
        // Header shows the abbreviated month and four-digit year in French.
        txtDate.setText(sdf.format(currentDate.getTime()));

        // 4) Appel dynamique de la méthode d'update.
        updateVisibilityChangeMonthButton();
    }

    // Interface BOWOCalendarEventHandler (i.e. communication personnalisée avec l'onClick).
    public interface BOWOCalendarEventHandler
    {
        /**
         * Receives the clicked day after it has been marked as selected.
         */
        void    onDayClick(Date date);
    }

    // Adapter interne du calendrier (accès direct aux membres de la classe).
    private class BOWOCalendarAdapter extends ArrayAdapter<Date>
    {
        /**
         * dayTextViewList and dayList are parallel: index i of one matches index i of the other.
         * Both are appended on every getView call, so an index follows drawing order, not grid
         * position.
         */
        private ArrayList<TextView> dayTextViewList = new ArrayList<>();
        private ArrayList<Date> dayList = new ArrayList<>();

        private Date                selectedDay;
        private LayoutInflater      inflater;
        private int                 positionChecked;

        // Constructor.
        public BOWOCalendarAdapter(Context context, ArrayList<Date> days, Date selectedDay)
        {
            super(context, R.layout.control_calendar_day, days);
            this.selectedDay    = selectedDay;
            // -1 means no checked cell.
            positionChecked     = -1;
            inflater            = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Date date               = getItem(position);
            Date today              = new Date();

            // A recycled view keeps the styles of an earlier cell, hence the reset below.
            if (convertView == null)
                convertView         = inflater.inflate(R.layout.control_calendar_day, parent, false);

            // reset "styled" values
            convertView.setBackgroundResource(0);
            ((TextView) convertView).setTypeface(null, Typeface.NORMAL);
            ((TextView) convertView).setTextColor(Color.BLACK);

            // 1a) Couleur non-sélectionnables.
            if (!isDateSelectionnable(date) || !isMonthEqual(date, displayedMonth))
                ((TextView) convertView).setTextColor(getResources().getColor(R.color.greyed_out));

            // 1b) Couleur spéciale jour aujourd'hui).
            if (isDateEqual(date, today))
            {
                ((TextView) convertView).setTypeface(null, Typeface.BOLD);
                ((TextView) convertView).setTextColor(getResources().getColor(R.color.today));
            }

            // 2) Pré-remplissage de background sur les jours concernés.
            if (isDateEqual(date, today) || isDateEqual(date, dateMax) || (isDateAfter(date, new Date()) && isDateBefore(date, dateMax)))
                convertView.setBackgroundResource(R.drawable.cell_background);

            // 3) Placage pour jour fériés (remplissage de background par-dessus avec un 'drawable' spécial).
            for (Date closedDay : closedDayList)
            {
                // The hatch is applied after the range background so it overrides it. The first
                // matching closed day ends the loop.
                if (isDateEqual(date, closedDay))
                {
                    ((TextView) convertView).setTextColor(Color.BLACK);
                    convertView.setBackgroundResource(R.drawable.grey_hash);
                    break;
                }
            }

            // 4) Placage pour jour sélectionné.
            if (selectedDay != null && isDateEqual(date, selectedDay))
            {
                convertView.setBackgroundResource(R.drawable.cell_background_validate);
                if (!isDateEqual(date, today))
                    ((TextView) convertView).setTextColor(Color.WHITE);
                ((TextView) convertView).setTypeface(null, Typeface.BOLD);
                // The index this view is about to receive in dayTextViewList, which is appended
                // just below.
                positionChecked = dayTextViewList.size();
            }

            // 5) Le nombre (i.e. jour).
            ((TextView) convertView).setText(String.valueOf(date.getDate()));
            dayTextViewList.add((TextView) convertView);
            dayList.add(date);

            return convertView;
        }

        // Des getters and setters n'est-ce pas ?
        public TextView     getCheckedTextView()                        { return positionChecked == -1 ? null : dayTextViewList.get(positionChecked); }
        /**
         * A null date clears the selection. A date not among the recorded cells also gives -1 but
         * leaves selectedDay unchanged.
         */
        public void         setPositionChecked(Date date)
        {
            if (date == null)
            {
                positionChecked = -1;
                return;
            }

            int i = 0;
            for (; i < dayList.size(); ++i)
            {
                if (isDateEqual(dayList.get(i), date))
                {
                    positionChecked = i;
                    selectedDay     = date;
                    break;
                }
            }
            if (i == dayList.size())
                positionChecked     = -1;
        }
        public int          getPositionChecked()                        { return positionChecked;                                   }
        /**
         * Null when the view was never recorded by getView.
         */
        public Date         getDay(TextView textView)                   { return dayTextViewList.contains(textView) ? dayList.get(dayTextViewList.indexOf(textView)) : null;    }
    }

    // Méthode de test privée qui détermine si oui ou non le jour est sélectionnable et renvoie alors yes ou no.
    private Boolean isDateSelectionnable(Date date)
    {
        // Checks work by calendar day, so today itself and dateMax itself stay selectable.
        Date today              = new Date();

        // 1) Si le jour est avant aujourd'hui (i.e. jours grisés).
        if (isDateBefore(date, today))
            return false;

        // 2) Si le jour est après la date maximale de réservation possible (jours grisés non sélectionnables).
        if (isDateAfter(date, dateMax))
        {
            return false;
        }

        // 3) Si le jour est un jour férié (ligne rayé en plus du point 1) (i.e. jours grisés).
        for (int i = 0; i < closedDayList.size(); ++i)
        {
            if (isDateEqual(date, closedDayList.get(i)))
                return false;
        }

        return true;
    }

    // Méthode de test privée qui détermine si deux dates tombent sur le même mois (l'année n'est pas comparée).
    private Boolean isMonthEqual(Date d1, Date d2)
    {
        Calendar cD1            = Calendar.getInstance();
        cD1.setTime(d1);
        Calendar cD2            = Calendar.getInstance();
        cD2.setTime(d2);

        return (cD1.get(Calendar.MONTH) == cD2.get(Calendar.MONTH));
    }

    // Is it set to the same day (year, month, day of month)?
    private boolean isDateEqual(Date d1, Date d2)
    {

        // Compares calendar days in the default time zone. Two instants on the same day at
        // different hours count as equal.
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();

        c1.setTime(d1);
        c2.setTime(d2);

        if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH) && c1.get(Calendar.DATE) == c2.get(Calendar.DATE))
            return true;

        return false;
    }

    // Is d1 after the day set?
    private boolean isDateAfter(Date d1, Date d2)
    {

        // Ordered by year, then month, then day of month. On the same day both isDateAfter and
        // isDateBefore return false.
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();

        c1.setTime(d1);
        c2.setTime(d2);

        if (c1.get(Calendar.YEAR) > c2.get(Calendar.YEAR))
            return true;
        if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.MONTH) > c2.get(Calendar.MONTH))
            return true;
        if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH) && c1.get(Calendar.DATE) > c2.get(Calendar.DATE))
            return true;

        return false;
    }

    // Is d1 before the day set?
    private boolean isDateBefore(Date d1, Date d2)
    {

        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();

        c1.setTime(d1);
        c2.setTime(d2);

        if (c1.get(Calendar.YEAR) < c2.get(Calendar.YEAR))
            return true;
        if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.MONTH) < c2.get(Calendar.MONTH))
            return true;
        if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH) && c1.get(Calendar.DATE) < c2.get(Calendar.DATE))
            return true;

        return false;
    }

    // Setter du gestionnaire d'événements.
    public void setEventHandler(BOWOCalendarEventHandler eventHandler)
    {
        // null stops notifications. The handler may be set before or after start.
        this.eventHandler = eventHandler;
    }
}
