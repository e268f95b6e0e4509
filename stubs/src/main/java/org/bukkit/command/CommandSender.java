// Stand-in for the Paper API, which no registry here serves.
// Who types commands and receives messages: the console, or a player (a subclass).
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.flattener.ComponentFlattener;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public class CommandSender {
    /** Plain text; a part with a click event is followed by the command it runs, in angle brackets. */
    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.builder()
            .flattener(ComponentFlattener.basic().toBuilder().mapper(TextComponent.class, text -> text.content()
                    + (text.clickEvent() == null ? "" : " <" + text.clickEvent().value() + ">")).build())
            .build();

    private final String name;
    private boolean op;
    /** Every line this sender received, as printed. */
    private final List<String> received = new ArrayList<>();

    public CommandSender(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public String getName() { return name; }

    public boolean isOp() { return op; }

    public void setOp(boolean op) { this.op = op; }

    public List<String> getReceived() { return received; }

    protected static String plain(Component component) { return PLAIN.serialize(component); }

    protected void receive(String line) {
        received.add(line);
        System.out.println("[" + name + "] " + line);
    }

    public void sendMessage(Component message) { receive(plain(message)); }
}
