package stub.gateway;

/** The gateway stand-in's endpoints of e-services P21.01 to SR.14 (J140-J167). */
final class ServiceRoutesB {

    private ServiceRoutesB() {
    }

    static void install(Gateway gateway) {
    }
}
