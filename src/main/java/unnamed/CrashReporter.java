/*
 * Builds plain-text feedback reports from fixed lines, the device model, and either a free message
 * or an exception's stack trace, then offers the latest report for sending by email. Every build
 * method overwrites the shared static reportText, and sendEmailReport sends whatever was built
 * last, so a build must come before a send. All state is static; init only stores the context and
 * the DebugLog.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashReporter {

    static String greeting = " Dear Cobalt Developer, You did a really nice job!";
    static String reportText = greeting;
    static String header = " But after I did this: ...";
    static String blank = " ";
    static String programNote = " the program was doing this: ...";
    static String thanks = " Thank you!";
    static String extraLabel = "EXTRA INFO: ";
    static String deviceModel = Build.MODEL;

    /**
     * One static writer is reused by every crash report, so it must be emptied before each trace
     * is printed into it.
     */
    static StringWriter errors = new StringWriter();

    static Context appContext;
    static DebugLog debugLog;


    public static void init(Context context, DebugLog log) {
        appContext = context;
        debugLog = log;
    }

    /**
     * Writes the message to DebugLog and rebuilds reportText around it, replacing any earlier
     * report.
     */
    public static void addMessage(String message) {
        DebugLog.log(message);
        buildReport(message);
    }

    public static void send(Context context) {
        sendEmailReport(context);
    }


    public static String buildCrashReport(Exception e) {

        errors.getBuffer().setLength(0); // only this crash's trace
        e.printStackTrace(new PrintWriter(errors));
        String error = errors.toString();
        // Line order: greeting, header, two blank lines, program note, two blank lines, thanks,
        // one blank line, the extra-info label, the device model, then the trace.
        reportText = greeting + System.getProperty("line.separator") + header + System.getProperty("line.separator") + blank + System.getProperty("line.separator") +
                blank + System.getProperty("line.separator") + programNote + System.getProperty("line.separator") + blank + System.getProperty("line.separator") + blank + System.getProperty("line.separator") +
                thanks + System.getProperty("line.separator") + blank + System.getProperty("line.separator") + extraLabel + System.getProperty("line.separator") +
                deviceModel + System.getProperty("line.separator") + error;

        return reportText;
    }

    public static String buildDeviceReport() {
        reportText = greeting + System.getProperty("line.separator") + blank + System.getProperty("line.separator") + extraLabel + System.getProperty("line.separator") +
                deviceModel + System.getProperty("line.separator");
        return reportText;
    }

    public static String buildReport(String extra) {
        // Unlike the crash report, greeting and header are joined here without a separator, so
        // they share the first line. The message goes between the label and the device model.
        reportText = greeting + header + System.getProperty("line.separator") + blank + System.getProperty("line.separator") + blank + System.getProperty("line.separator") +
                programNote + System.getProperty("line.separator") + blank + System.getProperty("line.separator") + blank + System.getProperty("line.separator") +
                thanks + System.getProperty("line.separator") + blank + System.getProperty("line.separator") + extraLabel + System.getProperty("line.separator") +
                extra + System.getProperty("line.separator") + deviceModel + System.getProperty("line.separator");

        return reportText;
    }

    public static void sendEmailReport(Context context) {

        // ACTION_SENDTO with a mailto URI limits the chooser to email apps, and the body is the
        // last built reportText.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "hello@cobalt-labs.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Cobalt Beat Machine");
        emailIntent.putExtra(Intent.EXTRA_TEXT, reportText);

        PlaybackStatus.getInstance().setActivityStatus(65);
        context.startActivity(Intent.createChooser(emailIntent, "Send Email Report"));
    }
}
