package app.util;

import android.text.InputFilter;
import android.text.Spanned;

import logging.AppLog;

/**
 * InputFilter ograniczający wpisywanie adresu IPv4.
 * Zezwala tylko na cyfry i kropki, nie pozwala wpisać octetu > 255.
 */
public final class Ipv4InputFilter implements InputFilter {

    public static boolean isValidIpv4(String ip) {
        // Sprawdzenie formatu X.X.X.X
        if (!ip.matches("^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})$")) return false;
        String[] parts = ip.split("\\.");
        for (String part : parts) {
            if (part == null || part.length() == 0) return false;
            try {
                int value = Integer.parseInt(part);
                if (value > 255) return false;
            } catch (NumberFormatException e) {
                AppLog.logException(e);
                return false;
            }
            if (part.length() > 1 && part.startsWith("0")) return false; // np. 001.1.1.1
        }
        return true;
    }

    @Override
    public CharSequence filter(
            CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend
    ) {
        // Pozwala na wpisanie tylko cyfr i kropek
        if (end > start) {
            // Złóż kandydat do walidacji: poprzedni tekst + dodana wartość
            String inputText = dest.toString();
            // This is the text as it would look after the edit: dest with [dstart, dend) replaced
            // by source[start, end).
            String result = inputText.substring(0, dstart) +
                    source.subSequence(start, end) +
                    inputText.substring(dend);

            // Adres może być jeszcze niepełny: maks. 4 pola, w każdym maksymalnie 3 cyfry
            boolean formatOk = result.matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?");

            // Returning "" discards the typed characters. Partial input such as "10.2." is still
            // allowed.
            if (!formatOk) return "";

            // Sprawdź czy żaden pojedynczy octet nie jest >255
            String[] splits = result.split("\\.");
            for (int i = 0; i < splits.length; ++i) {
                // The regex guarantees 1–3 digits per field, and split drops a trailing empty
                // field, so parsing cannot fail here.
                int num = Integer.valueOf(splits[i]);
                if (num > 255) {
                    return "";
                }
            }
        }
        // Brak modyfikacji
        return null;
    }
}
