package validate;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * A valid resource id is 1 to 128 characters of letters, digits, '_', '-' and '.'.
 */
public final class ResIdValidator {

    public static final ResIdValidator INSTANCE = new ResIdValidator();

    private static final Pattern VALID = Pattern.compile("[A-Za-z0-9_.\\-]{1,128}");

    private ResIdValidator() {
    }

    public boolean isValid(@NotNull String resId) {
        return VALID.matcher(resId).matches();
    }
}
