package ru.sytatec.quickscan;

public class ServiceModule {
    // оценка ширины строки на экране: широкие символы дают 6/8 размера, остальные 4/8
    public float stringLength(String string, int scaleSize, float startSize) {
        int stringLength = string.length();
        int bigSimbols = 0;
        String setDigits = "0123456789QWERTYUIOPASDFGHJKLZXCVBNM<>/@#$%&*()-=?ЙЦУКЕНГШЩЗХЪФЫВАПРОЛДЖЭЯЧСМИТЬБЮ";
        for (int chr = 0; chr < string.length(); chr++) {// если встретился большой символ В, Ы и т.д.
            if (setDigits.contains(string.substring(chr, chr + 1))) {
                bigSimbols++;
            }
        }
        // Widths are 6/8 of startSize for uppercase letters, digits and listed symbols, and 4/8
        // for the rest. The sum is scaled by 0.73, then startSize is added. For example, "A1a" at
        // 10 gives (15 + 5) × 0.73 + 10 = 24.6, and an empty string gives startSize.
        return (bigSimbols * startSize * 6.0F / 8.0F + (stringLength - bigSimbols) * startSize * 4.0F / 8.0F) * 73.0F / 100.0F + startSize;
    }
}
