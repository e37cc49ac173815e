package stub.gateway;

/** The gateway stand-in's endpoints of the inbox (J38-J55). */
final class InboxRoutes {

    private InboxRoutes() {
    }

    static void install(Gateway gateway) {
    }
}
