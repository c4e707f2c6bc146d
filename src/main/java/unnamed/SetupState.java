package unnamed;

/**
 * The account being set up and where its setup stands. One setup runs at a time: step 1 starts a
 * new setup with a fresh account.
 */
public class SetupState {
    public static EmailAccount account;
    public static int flowMode;
    public static int step;
    public static int phase;
    public static int status;
    public static boolean defaultState;

    public static synchronized EmailAccount getAccount() {
        if (account == null) {
            account = new EmailAccount();
        }
        return account;
    }

    public static synchronized void saveAccount(EmailAccount newAccount) {
        account = newAccount;
    }

    public static synchronized void setStep(int newStep) {
        step = newStep;
        if (newStep == 1) {
            account = null;
            phase = 0;
            status = 0;
        }
    }

    public static void setPhase(int newPhase) {
        phase = newPhase;
    }

    public static void setStatus(int newStatus) {
        status = newStatus;
    }

    public static void setDefaultState(boolean isDefault) {
        defaultState = isDefault;
    }

    public static int getFlowMode() {
        return flowMode;
    }

    public static void setFlowMode(int mode) {
        flowMode = mode;
    }
}
