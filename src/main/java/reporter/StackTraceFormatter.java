package reporter;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The whole stack trace of a throwable, its causes included, as text.
 */
public class StackTraceFormatter {
    public static String format(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
