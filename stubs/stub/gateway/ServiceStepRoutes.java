package stub.gateway;

/** The gateway stand-in's endpoints of the steps every e-service shares: sign, status, rate, pay, contracts (J32-J37). */
final class ServiceStepRoutes {

    private ServiceStepRoutes() {
    }

    static void install(Gateway gateway) {
    }
}
