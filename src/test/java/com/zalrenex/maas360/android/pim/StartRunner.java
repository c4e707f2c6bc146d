package com.zalrenex.maas360.android.pim;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.AgentSettings;
import com.zalrenex.maas360.android.control.EmailProvisioner;
import com.zalrenex.maas360.android.control.dao.provider.FirstPartyAppDataProvider;
import com.zalrenex.maas360.android.control.dao.provider.MtdProvider;
import com.zalrenex.maas360.android.maas360whatsnew.ui.WhatsNewActivity;
import com.zalrenex.maas360.email.provider.EmailProvider;
import com.zalrenex.maas360.exchange.ExchangeService;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;

import exchangeserver.ExchangeServer;

import unnamed.AccountAuthStore;
import unnamed.ActivationListener;
import unnamed.AgentAppInfo;
import unnamed.AgentRegistry;
import unnamed.AppContext;
import unnamed.EasSyncTask;
import unnamed.FileLogger;
import unnamed.PermissionRegistry;
import unnamed.SdkActivator;
import unnamed.ViewIds4;

/**
 * The start command: Robolectric as the host starts the app as a user does (the manifest's Application, then its
 * MAIN/LAUNCHER activity), plays the activity manager for the activities the app starts, lets the main looper and
 * the background work run, and prints the activity on top with its view tree. With
 * -Drobolectric.graphicsMode=NATIVE it also writes target/start.png.
 */
@RunWith(StartRunner.Sandbox.class)
@Config(shadows = StartRunner.Binds.class)
public class StartRunner {

    /**
     * The device as the app meets it: its boot class path holds a few old classes of the Apache HTTP client
     * (android-all's org.apache.http), under the names of the client the EWS library runs on, which the app carries:
     * the sandbox takes the app's. (Robolectric tells sandboxes apart by the classes they leave, not the packages: the
     * one the library fails on is named.)
     */
    public static class Sandbox extends RobolectricTestRunner {
        public Sandbox(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("org.apache.http.")
                    .doNotAcquireClass("org.apache.http.conn.ssl.AllowAllHostnameVerifier").build();
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartRunner.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Installs the agent's stand-in as the device would hold it: its package and its providers; and the app's service
     * that the agent binds.
     */
    public static void installAgent(Application app) throws ClassNotFoundException {
        PackageInfo agent = new PackageInfo();
        agent.packageName = AgentSettings.get("package");
        agent.setLongVersionCode(Long.parseLong(AgentSettings.get("version")));
        // Their maker signs the app and the agent with the same certificate; the package manager names each uid's package.
        Signature maker = new Signature("3082010a0282010100");
        agent.signatures = new Signature[] {maker};
        shadowOf(app.getPackageManager()).installPackage(agent);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {maker};
        shadowOf(app.getPackageManager()).setNameForUid(Process.myUid(), app.getPackageName());
        Robolectric.setupContentProvider(FirstPartyAppDataProvider.class, FirstPartyAppDataProvider.AUTHORITY);
        Robolectric.setupContentProvider(MtdProvider.class, MtdProvider.AUTHORITY);
        // The service through which the agent provisions the app's mail account, as the system binds it.
        ComponentName config = new ComponentName(app, EmailProvisioner.SERVICE);
        Service service = Robolectric.setupService(Class.forName(EmailProvisioner.SERVICE).asSubclass(Service.class));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(config), config,
                service.onBind(new Intent().setComponent(config)));
    }

    /**
     * Installs the device's file picker, as a device has one: the app that answers ACTION_GET_CONTENT, with the
     * provider of the files it hands out, and the device's Download folder whose files it offers.
     */
    public static void installFilePicker(Application app) throws Exception {
        FilePicker.folder().mkdirs();
        ComponentName picker = new ComponentName("com.android.documentsui", FilePicker.class.getName());
        ActivityInfo activity = shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        activity.nonLocalizedLabel = "Files";
        activity.exported = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addCategory(Intent.CATEGORY_OPENABLE);
        filter.addDataType("*/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);
        Robolectric.setupContentProvider(FilePicker.Files.class, FilePicker.AUTHORITY);
    }

    /**
     * The tests share one JVM, where the app's process-wide state stays from one test's app to the next: when it is
     * another app's, it is set back to a new process's, and the activation starts again as a screen asks for it.
     */
    public static void freshProcess(Application app) throws InterruptedException {
        // The activation thread first handles the activation that the app's start queued, which makes this app's
        // client: read before it, the client is none and the reset below starts a second activation
        CountDownLatch queued = new CountDownLatch(1);
        SdkActivator.activationHandler.post(queued::countDown);
        queued.await();
        AccountAuthStore store = AccountAuthStore.instance;
        // Another app's state stays also where a test set the agent's client back to none.
        if (store != null && store.getContext() == app) {
            return;
        }
        resetProcess();
        ActivationListener.getInstance().setActivationStatus(null);
        appLog(app);
    }

    /**
     * Sets the agent's activation back to a new process's (ActivationListener, which takes the app when its class is
     * loaded, is left to freshProcess).
     */
    public static void resetProcess() {
        AccountAuthStore.instance = null;
        AgentAppInfo.setAgentInfo(null);
        AgentRegistry.policy = null;
        SdkActivator.activationPending = true;
        AppContext.setActivationInProgress(false);
        AppContext.selfWipeInitiated = false;
        AppContext.setWiping(false);
        AppContext.setEmailWipeInProgress(false);
        // A provisioning the agent had sent to an ended process gets no answer.
        EmailProvisioner.inProgress = false;
        PermissionRegistry.instance = null;
        // The account locks of an ended process's syncs (whose threads sleep on after it) are not a new one's.
        EasSyncTask.unusedLockMap.clear();
    }

    /**
     * Starts the Exchange server of the account that the agent provisions, on the loopback interface at the port (0:
     * a free one), over HTTPS when the agent's ssl setting says so; returns the port.
     */
    public static int startExchange(int port) throws Exception {
        ExchangeServer server = new ExchangeServer(AgentSettings.get("user"), AgentSettings.get("password"),
                AgentSettings.get("email"));
        return Boolean.parseBoolean(AgentSettings.get("ssl")) ? server.listenTls(port) : server.listen(port);
    }

    /**
     * Keeps the EWS library's Autodiscover on this machine: its probes of the mail domain go through the proxy the app
     * takes from http.proxyHost (EwsSyncService.getWebProxy), here the Exchange server at the port, which knows no
     * Autodiscover; its DNS lookup goes to that port, where no DNS server answers.
     */
    public static void keepAutodiscoverLocal(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("java.naming.provider.url", "dns://127.0.0.1:" + port);
    }

    /**
     * Creates the app's own content providers, as the device does when it starts the app's process.
     */
    public static void installProviders(Application app) throws Exception {
        PackageInfo own = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : own.providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class));
        }
    }

    /**
     * Plays the activity manager for bindService: each given service of the app, created once (the same instance
     * that its start commands reach), hands its binder to whoever binds it by its component (the app itself, or the
     * agent).
     */
    @SafeVarargs
    public static void installServices(Application app, Class<? extends Service>... classes) {
        for (Class<? extends Service> cls : classes) {
            Intent intent = new Intent(app, cls);
            ServiceController<? extends Service> controller = services.get(cls);
            if (controller == null) {
                controller = Robolectric.buildService(cls, intent).create();
                services.put(cls, controller);
            }
            IBinder binder = controller.get().onBind(intent);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), binder);
        }
    }

    /**
     * Plays the activity manager for the other binds: a bind to a service that the app declares, and that no binder
     * is installed for, reaches that service, created once as installServices does. The host lists each bind among
     * the services started, where the runner passes over it: a bind is no start. The start takes this part of the
     * host, a test through @Config(shadows = StartRunner.Binds.class).
     */
    @Implements(Instrumentation.class)
    public static class Binds extends ShadowInstrumentation {
        /** The intents bound, until the runner meets them among the services started. */
        public static final List<Intent> bound = Collections.synchronizedList(new ArrayList<>());

        @Override
        protected ServiceConnectionDataWrapper getServiceConnectionDataWrapper(Intent intent) {
            bound.add(intent);
            Application app = RuntimeEnvironment.getApplication();
            ResolveInfo declared = app.getPackageManager().resolveService(intent, 0);
            if (super.getServiceConnectionDataWrapper(intent).binderForBindService == null && declared != null
                    && app.getPackageName().equals(declared.serviceInfo.packageName)) {
                try {
                    installServices(app, Class.forName(declared.serviceInfo.name).asSubclass(Service.class));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            return super.getServiceConnectionDataWrapper(intent);
        }
    }

    /**
     * Plays the account manager: each account the app asked to add (AccountManager.addAccount) of the given type goes
     * to the authenticator of the app's authenticator service, through its binder, as the system hands it on.
     */
    public static void addRequestedAccounts(Application app, Class<? extends Service> authenticatorService,
            String accountType) throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCOUNT_MANAGER);
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(Robolectric
                .setupService(authenticatorService).onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
        IAccountAuthenticatorResponse.Stub response = new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                System.out.println("[host] account not added: " + errorMessage);
            }
        };
        Bundle options;
        while ((options = shadowOf(AccountManager.get(app)).getNextAddAccountOptions()) != null) {
            authenticator.addAccount(response, accountType, null, null, options);
        }
    }

    /**
     * The screens the runner started, until the system takes them down: a screen that finishes after its run ended
     * (an invalidation finishes every screen) is taken down by the next run.
     */
    public static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    /**
     * Runs the started activities until nothing new starts and no background work (tasks, the activation with the
     * agent, its provisioning of the mail account) runs for the given time, and returns the one on top.
     */
    public static Activity runActivities(Application app, Intent first, Duration quiet) throws Exception {
        return runActivities(app, first, quiet, top -> false);
    }

    /**
     * As above, and ends early once the activity on top is the one looked for.
     */
    public static Activity runActivities(Application app, Intent first, Duration quiet, Predicate<Activity> until)
            throws Exception {
        List<Activity> stack = new ArrayList<>();
        Map<Activity, Activity> callers = new HashMap<>();
        Map<Activity, Integer> requestCodes = new HashMap<>();
        Intent next = first;
        long quietMillis = 0;
        long limit = 120_000;
        for (long elapsed = 0; elapsed < limit && quietMillis < quiet.toMillis()
                && (stack.isEmpty() || !until.test(stack.get(stack.size() - 1))); elapsed += 100) {
            if (next == null && !stack.isEmpty() && stack.get(stack.size() - 1) instanceof WhatsNewActivity) {
                // The user reads what is new, page by page, and taps on to the app.
                System.out.println("[host] the user taps on through what's new");
                stack.get(stack.size() - 1).findViewById(ViewIds4.whats_new_activity_button).performClick();
            }
            if (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                // The system's permission dialog, where the user allows what a screen asks for.
                String[] permissions = next.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                System.out.println("[host] the user allows " + String.join(", ", permissions));
                // The dialog covers the screen on top, if there is one, which resumes once the answer is handed over.
                ActivityController<? extends Activity> top =
                        stack.isEmpty() ? null : controllers.get(stack.get(stack.size() - 1));
                if (top != null) {
                    top.pause();
                }
                shadowOf(app).grantPermissions(permissions);
                // The answer ends the request, then reaches the screen that asked (none if it finished meanwhile),
                // which may ask again in it.
                Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[permissions.length]);
                for (int i = stack.size() - 1; i >= 0; i--) {
                    ShadowActivity.PermissionsRequest request = shadowOf(stack.get(i)).getLastRequestedPermission();
                    if (request != null && Arrays.equals(request.requestedPermissions, permissions)) {
                        shadowOf(stack.get(i)).receiveResult(next, Activity.RESULT_OK, answer);
                        break;
                    }
                }
                if (top != null) {
                    top.resume();
                }
                next = null;
            }
            if (next != null) {
                Class<? extends Activity> cls = resolve(app, next);
                if (cls != null) {
                    Activity caller = null;
                    int requestCode = 0;
                    // The host keeps one list of the intents started for a result: the newest screen asked
                    for (int i = stack.size() - 1; i >= 0 && caller == null; i--) {
                        Activity a = stack.get(i);
                        ShadowActivity.IntentForResult forResult = shadowOf(a).peekNextStartedActivityForResult();
                        if (forResult != null && forResult.intent.filterEquals(next)) {
                            shadowOf(a).getNextStartedActivityForResult();
                            caller = a;
                            requestCode = forResult.requestCode;
                        }
                    }
                    ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
                    stack.add(controller.get());
                    controllers.put(controller.get(), controller);
                    if (caller != null) {
                        callers.put(controller.get(), caller);
                        requestCodes.put(controller.get(), requestCode);
                    }
                } else {
                    System.out.println("[host] no activity for " + next);
                }
                quietMillis = 0;
            }
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (!Binds.bound.remove(started)) {
                    startService(app, started);
                }
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Activity finished : new ArrayList<>(controllers.keySet())) {
                // A finishing screen is paused, hands its result to its caller if it was started for one, and is
                // stopped and destroyed, as the system takes it down. An ended app's screens are let go.
                if (finished.getApplication() != app) {
                    controllers.remove(finished);
                } else if (finished.isFinishing()) {
                    ActivityController<? extends Activity> controller = controllers.remove(finished).pause();
                    if (callers.containsKey(finished)) {
                        shadowOf(callers.remove(finished)).callOnActivityResult(requestCodes.remove(finished),
                                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                    }
                    controller.stop().destroy();
                }
            }
            stack.removeIf(Activity::isFinishing);
            next = shadowOf(app).getNextStartedActivity();
            // Time counts as quiet while no background task runs and no activation with the agent is queued or runs.
            if (((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0
                    && !SdkActivator.activationHandler.hasMessages(0) && !AppContext.isActivationInProgress()
                    && !EmailProvisioner.inProgress) {
                quietMillis += 100;
            }
        }
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /**
     * The services that the app started, by class.
     */
    public static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

    /**
     * Ends the services that the app started, as the system does when it ends the app's process.
     */
    public static void stopServices() {
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
    }

    /**
     * Starts a service the app started, as the system does: created once, then given each start command.
     */
    public static void startService(Application app, Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        if (component == null) {
            List<ResolveInfo> found = app.getPackageManager().queryIntentServices(intent, 0);
            if (found.isEmpty()) {
                System.out.println("[host] no service for " + intent);
                return;
            }
            component = new ComponentName(app, found.get(0).serviceInfo.name);
        }
        Class<? extends Service> cls = Class.forName(component.getClassName()).asSubclass(Service.class);
        ServiceController<? extends Service> controller = services.get(cls);
        if (controller == null) {
            controller = Robolectric.buildService(cls, intent).create();
            services.put(cls, controller);
        }
        controller.withIntent(intent).startCommand(0, services.size());
    }

    /**
     * What the launcher sends when the user taps the app's icon.
     */
    public static Intent launcher(Application app) {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> resolve(Application app, Intent intent) throws ClassNotFoundException {
        if (intent.getComponent() != null) {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        }
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        return found.isEmpty() ? null : (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
    }

    public static void printTree(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTree(group.getChildAt(i), indent + "  ", out);
            }
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String server = AgentSettings.get("server");
        int port = Integer.parseInt(server.substring(server.lastIndexOf(':') + 1));
        try {
            startExchange(port);
        } catch (BindException e) {
            System.out.println("[host] no Exchange server: " + server + " is taken");
        }
        if (Boolean.parseBoolean(AgentSettings.get("persona.useExchangeWebServices"))) {
            keepAutodiscoverLocal(port);
        }
        installProviders(app);
        installAgent(app);
        installFilePicker(app);
        installServices(app, ExchangeService.class);
        Activity top = runActivities(app, launcher(app), Duration.ofSeconds(8));
        System.out.println("[host] activity on top: " + (top == null ? "none (the app finished)" : top.getClass().getName()));
        if (top != null) {
            View root = top.getWindow().getDecorView();
            StringBuilder tree = new StringBuilder();
            printTree(root, "  ", tree);
            System.out.print(tree);
            if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
                Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                        Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("[host] screenshot: target/start.png");
            }
        }
        File crashes = new File(app.getFilesDir().getParentFile(), "logs/crash_stack_traces.txt");
        if (crashes.exists()) {
            System.out.println("[host] the app's crash traces, " + crashes + ":");
            boolean threads = false;
            for (String line : Files.readAllLines(crashes.toPath(), StandardCharsets.UTF_8)) {
                // Each crash's dump of every thread is left out.
                threads = line.startsWith("STACK TRACES:") || (threads && !line.startsWith("-----"));
                if (!threads) {
                    System.out.println("  " + line);
                }
            }
        }
        File log = appLog(app);
        if (!log.exists()) {
            System.out.println("[host] the app wrote no log file (the SDK logs to it once the agent activated it)");
            return;
        }
        System.out.println("[host] the app's log, " + log + ":");
        for (String line : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)) {
            System.out.println("  " + line);
        }
    }

    /**
     * Writes out what the app logged to its log file (the SDK's, which the agent's log level starts) and returns
     * that file.
     */
    public static File appLog(Application app) throws InterruptedException {
        File log = new File(app.getFilesDir().getParentFile(), "logs/MaaS360SDK.log");
        if (FileLogger.fileLoggingStarted) {
            // A flush waits on the lock that the writer thread holds while it runs.
            while (!FileLogger.logWriter.lock.isLocked()) {
                Thread.sleep(10);
            }
            FileLogger.flushFileWriters();
        }
        return log;
    }
}
