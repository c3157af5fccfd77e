/*
 * Static helpers used by equals, hashCode and toString bodies. The hash steps chain an accumulator
 * through each field, and the text helpers join values with StringBuilder.
 */
package common;

/**
 * The hashing and text helpers the generated equals/hashCode/toString bodies of the model classes
 * call.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** One step of the 31-based hash: (acc + value) * multiplier. */
    public static int hashInt(int value, int acc, int multiplier) {
        // Example: value 5, acc 0 and multiplier 31 give 155. Larger values wrap around in int
        // arithmetic without error.
        return (acc + value) * multiplier;
    }

    /** The same step for a string; null hashes as 0. */
    public static int hashString(String value, int acc, int multiplier) {
        return (acc + (value == null ? 0 : value.hashCode())) * multiplier;
    }

    /** The same step for any object; null hashes as 0. */
    public static int combineHash(Object value, int acc, int multiplier) {
        return (acc + (value == null ? 0 : value.hashCode())) * multiplier;
    }

    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            // StringBuilder appends a null part as the text "null".
            builder.append(part);
        }
        return builder.toString();
    }

    public static String appendAndBuild(StringBuilder builder, Object value, String suffix) {
        // Adds to the caller's builder itself, so its contents keep both appended pieces after the
        // call.
        return builder.append(value).append(suffix).toString();
    }
}
