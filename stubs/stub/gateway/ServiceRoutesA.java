package stub.gateway;

/** The gateway stand-in's endpoints of e-services K10.01 to P20.50 (J112-J139). */
final class ServiceRoutesA {

    private ServiceRoutesA() {
    }

    static void install(Gateway gateway) {
    }
}
