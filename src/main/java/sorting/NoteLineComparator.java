package sorting;

import java.util.Comparator;

/**
 * Orders note lines by their alarm time, earliest first. Modes 3, 5, 6, 8 and 9 sort
 * nota_ripeti.txt lines by the epoch millis after "<<a>>"; the other modes sort nota.txt lines
 * (M/d/yyyy>><<text<<o>>hour<<m>>minute<<r>>repeat) by date, then hour, then minute. Lines that
 * hold no readable time come last.
 */
public final class NoteLineComparator implements Comparator<String> {

    public final int mode;

    public NoteLineComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(String first, String second) {
        // Long.compare rather than subtraction, so MAX_VALUE keys compare without overflow.
        return Long.compare(alarmTime(first), alarmTime(second));
    }

    private long alarmTime(String line) {
        try {
            // These modes read the epoch millis after <<a>>. A line without <<a>> throws and sorts
            // last.
            if (mode == 3 || mode == 5 || mode == 6 || mode == 8 || mode == 9) {
                return Long.parseLong(line.split("<<a>>")[1]);
            }
            // Holds month, day, year, in that order.
            String[] date = line.split(">><<")[0].split("/");
            long hour = Long.parseLong(line.split("<<o>>")[1].split("<<m>>")[0]);
            long minute = Long.parseLong(line.split("<<m>>")[1].split("<<r>>")[0]);
            // For example 3/5/2024 at 7:05 becomes 2024 03 05 07 05.
            return (((Long.parseLong(date[2]) * 100 + Long.parseLong(date[0])) * 100 + Long.parseLong(date[1])) * 100 + hour) * 100 + minute;
        } catch (RuntimeException malformed) {
            // A line that holds no time sorts last, so the sort still succeeds and the notes that
            // can be read keep their order ahead of it.
            return Long.MAX_VALUE;
        }
    }
}
