package VelreBex;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the messages of a reply (errors, environment changes) to the session's message sink.
 */
final class EnvChangeProcessor {
    static void process(MessageSink mapper, String source, int mapping, List<? extends Element> messages, int transactionCount) {
        List<Element> tokens = new ArrayList<>();
        filterTokensByType(mapping, messages, tokens);
        StringBuilder sb = new StringBuilder();
        if (tokens.size() > 0) {
            for (Element msgToken : tokens) {
                appendTokenDescription(sb, msgToken);
            }
            if (mapper != null) {
                mapper.send(transactionCount, source, sb.toString());
            }
        }
    }

    static void filterTokensByType(int typeId, List<? extends Element> channel, List<Element> target) {
        for (Element token : channel) {
            if (token.tokenType == typeId) {
                target.add(token);
            }
        }
    }

    static void appendTokenDescription(StringBuilder sb, Element token) {
        if (sb.length() > 0) {
            sb.append(StringUtil.LINE_SEPARATOR);
        }
        if (token.tokenType == 170) {
            ErrorToken errorToken = (ErrorToken) token;
            sb.append(MessageFormatter.format("The SQL Error Number is {0}, State is {1}, Severity is {2}, Error is '{3}', Server name is {4}, Line number is {5}.", errorToken.number,
                    errorToken.state, errorToken.severity, errorToken.message, errorToken.serverName, errorToken.lineNumber));
        } else if (token.tokenType == 227) {
            EnvChangeToken envToken = (EnvChangeToken) token;
            sb.append(MessageFormatter.format("The ENVCHANGE Token, Old value is {0}, New value is {1}.", envToken.oldValue, envToken.newValue));
        }
        sb.append(MessageFormatter.format("The Token Type is {0}", token.tokenType));
    }
}
