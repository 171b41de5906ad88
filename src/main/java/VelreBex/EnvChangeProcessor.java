package VelreBex;

import java.util.List;

/**
 * Hands the messages of a reply (errors, environment changes) to the session's message sink, as QueryHelper.sendMessages writes them.
 */
final class EnvChangeProcessor {
    static void process(MessageSink mapper, String source, int mapping, List<? extends Element> messages, int transactionCount) {
        QueryHelper.sendMessages(mapper, source, mapping, messages, transactionCount);
    }
}
