package message;

/**
 * The arguments that PluginBase.SendMessageToPlugin hands to a message processor.
 */
public class MessageData {
    private final String[] args;

    public MessageData(String[] args) {
        this.args = args;
    }

    public String[] getArgs() {
        return args;
    }
}
