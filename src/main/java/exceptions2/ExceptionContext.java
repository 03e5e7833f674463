/*
 * Collects localized messages for an exception together with their arguments, a cause and a map of
 * context values. addMessage appends to two parallel lists, messages and arguments, which must
 * stay the same length because index i of one belongs to index i of the other. The get methods
 * format every message for a locale and join them. Custom writeObject and readObject write and
 * read the cause, then messages, then context values, in the same order, replacing
 * non-serializable values with a descriptive string.
 */
package exceptions2;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ExceptionContext implements Serializable {

    private Throwable cause;
    private List<LocalizedMessage> messages;
    private List<Object[]> arguments;
    private Map<String,Object> contextValues;

    public ExceptionContext(final Throwable cause) {
        this.cause = cause;
        this.messages = new ArrayList<LocalizedMessage>();
        this.arguments =  new ArrayList<Object[]>();
        this.contextValues = new HashMap<String,Object>();
    }

    /**
     * Each pattern is formatted with MessageFormat in the given locale; the separator goes only
     * between entries, so two messages A and B give "A: B", and no messages give "".
     */
    private String formatMessages(final Locale language, final String separator) {
        final StringBuilder sb = new StringBuilder();
        final int size = messages.size();
        int count = 0;
        for (int i = 0; i < size; i++) {
            final LocalizedMessage message = messages.get(i);
            final Object[] rawArguments = arguments.get(i);
            final MessageFormat messageFormatter = new MessageFormat(message.getPattern(language), language);
            sb.append(messageFormatter.format(rawArguments));
            count += 1;
            if (count < size) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    /**
     * Reads the count written by writeContextValues, then that many key and value pairs; the map
     * is replaced, not merged.
     */
    private void readContextValues(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        final int count = in.readInt();
        this.contextValues = new HashMap<String,Object>();
        for (int i = 0; i < count; i++) {
            final String key = (String)in.readObject();
            final Object value = in.readObject();
            this.contextValues.put(key, value);
        }
    }

    /**
     * Mirrors writeMessages: per message, the message object, an argument count, then the
     * arguments, rebuilding both parallel lists with equal length.
     */
    private void readMessages(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        final int count = in.readInt();
        this.messages = new ArrayList<LocalizedMessage>(count);
        this.arguments = new ArrayList<Object[]>(count);
        for (int i = 0; i < count; i++) {
            final LocalizedMessage message = (LocalizedMessage)in.readObject();
            messages.add(message);
            final int numArguments = in.readInt();
            final Object[] args = new Object[numArguments];
            for (int j = 0; j < numArguments; j++) {
                args[j] = in.readObject();
            }
            this.arguments.add(args);
        }
    }

    private String describeUnserializable(final Object o) {
        return "[Object could not be serialized: " + o.getClass().getName() + "]";
    }

    /**
     * Non-serializable values are written as a description string, so after a round trip such a
     * value comes back as a String, not its original type.
     */
    private void writeContextValues(final ObjectOutputStream out) throws IOException {
        out.writeInt(contextValues.size());
        for (final Map.Entry<String,Object> e : contextValues.entrySet()) {
            out.writeObject(e.getKey());
            final Object value = e.getValue();
            if (value instanceof Serializable) {
                out.writeObject(value);
            } else {
                out.writeObject(describeUnserializable(value));
            }
        }
    }

    /**
     * Arguments that are not Serializable are written as a description string, so readMessages
     * gets back the same count but strings in their place.
     */
    private void writeMessages(final ObjectOutputStream out) throws IOException {
        final int count = messages.size();
        out.writeInt(count);
        for (int i = 0; i < count; i++) {
            final LocalizedMessage message = messages.get(i);
            out.writeObject(message);
            final Object[] args = arguments.get(i);
            final int length = args.length;
            out.writeInt(length);
            for (int j = 0; j < length; j++) {
                final Object arg = args[j];
                if (arg instanceof Serializable) {
                    out.writeObject(arg);
                } else {
                    out.writeObject(describeUnserializable(arg));
                }
            }
        }
    }

    /**
     * The read order must match writeObject exactly: cause, messages, context values.
     */
    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.cause = (Throwable)in.readObject();
        readMessages(in);
        readContextValues(in);
    }

    private void writeObject(final ObjectOutputStream out) throws IOException {
        out.writeObject(this.cause);
        writeMessages(out);
        writeContextValues(out);
    }

    public void addMessage(final LocalizedMessage message, final Object ... args) {
        messages.add(message);
        // Arguments are flattened so nested arrays feed consecutive placeholders: addMessage(m,
        // "a", new Object[]{1, 2}) makes {0}="a", {1}=1, {2}=2.
        arguments.add(ArrayUtils.flatten(args));
    }

    public String getDefaultMessage() {
        // Uses the JVM's current default locale, so output can differ between machines.
        return getMessageForLocale(Locale.getDefault());
    }

    public String getEnglishMessage() {
        return getMessageForLocale(Locale.US);
    }

    public String getMessageForLocale(final Locale locale) {
        return formatMessages(locale, ": ");
    }

}
