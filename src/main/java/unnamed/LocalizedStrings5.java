/*
 * Supplies a fixed table of Russian-language user messages, keyed by identifiers, through the
 * StringProvider interface. The constructor fills the primaryStrings and fallbackStrings maps
 * inherited from FallbackStringLookup. Lookups through those maps are handled by the parent class.
 * getInstance creates a single shared instance lazily with double-checked locking, so later calls
 * reuse the same tables.
 */
package unnamed;

import java.util.HashMap;

public class LocalizedStrings5 extends FallbackStringLookup implements StringProvider {

    /**
     * volatile is required for the double-checked locking in getInstance: without it, another
     * thread could see a non-null reference before the constructor has finished filling the maps.
     */
    public static volatile StringProvider  instance;
    /**
     * Monitor held only while getInstance creates the instance.
     */
    public static final Object lock = new Object();

    /**
     * Each construction builds fresh maps and assigns them to the inherited fields. Every key
     * appears once, so no put overwrites an earlier entry.
     */
    public LocalizedStrings5() {
        primaryStrings=new HashMap<String, String>();
        primaryStrings.put("gatewayBlocked","Заблокировано из Enterprise Gateway");
        primaryStrings.put("unknownErrorBody","Неизвестная ошибка шлюза. Попробуйте еще раз. Если ошибка повторится, то обратитесь к ИТ-администратору.");
        primaryStrings.put("noEmailApps","Не найдено ни одного приложения электронной почты");
        primaryStrings.put("disconnectedGateway","Отключено от Enterprise Gateway");
        primaryStrings.put("noAppFound","Не найдено ни одного приложения для выполнения этого действия");
        primaryStrings.put("error","Ошибка");
        primaryStrings.put("genericBlock","Доступ к приложению заблокирован.");
        primaryStrings.put("sslErrorBody","Сертификат, представленный сервером, недопустим. MaaS360 не может гарантировать, что вы действительно соединены с");
        primaryStrings.put("clipboardBlocked","Это действие не разрешено корпоративной политикой.");
        primaryStrings.put("webpageNotAvailable","Веб-страница недоступна");
        primaryStrings.put("gatewayUnauthErrorBody","тайм-аут аутентификации. Введите свои корпоративные идентификационные данные для повторной аутентификации.");
        primaryStrings.put("stateFailedTimestamp","Невозможно аутентифицировать пользователя, так как время устройства изменено. Исправьте время устройства и попробуйте еще раз.");
        primaryStrings.put("sslUntrustedBody","Эта веб-страница заблокирована корпоративной политикой. Сертификат защиты, представленный веб-сайтом, недопустим. Обратитесь за помощью к ИТ-администратору.");
        primaryStrings.put("proxyErrorBody","Произошла ошибка прокси. Попробуйте еще раз. Если ошибка повторится, то обратитесь к ИТ-администратору.");
        primaryStrings.put("resourceTimeoutBody","Нет доступа к веб-сайту внутренней сети. Попробуйте еще раз. Если ошибка повторится, то обратитесь к ИТ-администратору.");
        primaryStrings.put("sdk_activation_blocked","Деинсталлировать вредоносные программы");
        primaryStrings.put("email","Почта");
        primaryStrings.put("webpageLoadFailed","Не удалось загрузить веб-страницу, так как:");
        primaryStrings.put("certAuthFailed","Аутентификация Enterprise Gateway завершилась неудачно");
        primaryStrings.put("connectedGateway","Подключено к Enterprise Gateway");
        primaryStrings.put("internalErrorBody","Внутренняя ошибка шлюза. Попробуйте еще раз. Если ошибка повторится, то обратитесь к ИТ-администратору.");
        primaryStrings.put("gatewayRequestTimedOut","тайм-аут требования для Enterprise Gateway");
        primaryStrings.put("authText","Аутентификация посредством приложения MaaS360");
        primaryStrings.put("certDownloadFailed","Не удалось скачать сертификат Enterprise Gateway");
        primaryStrings.put("connectingGateway","Подключение к шлюзу");
        primaryStrings.put("gatewayTimeoutBody","Нет доступа к Enterprise Gateway. Попробуйте еще раз. Если ошибка повторится, то обратитесь к ИТ-администратору.");
        primaryStrings.put("notifText","Для вас есть новое уведомление");
        primaryStrings.put("chooseApp","Выбрать приложение");
        primaryStrings.put("unknownHostErrorBody","Нет доступа к веб-сайту внутренней сети. Убедитесь, что URL указан правильно и попробуйте еще раз. Если ошибка повторится, то обратитесь к ИТ-администратору.");
        primaryStrings.put("print_restricted","Печать на устройстве запрещена корпоративной политикой");
        primaryStrings.put("processing","Обработка...");
        primaryStrings.put("need_permission","Задайте разрешение для телефона");
        primaryStrings.put("connecting","Устанавливается соединение...");
        primaryStrings.put("appSignFailBlock","Доступ к этому приложению заблокирован, так как невозможно проверить допустимость подписавшего приложение.");
        primaryStrings.put("unableToConnectGateway","Не удалось соединиться с Enterprise Gateway");
        primaryStrings.put("authFail","Аутентификация для Enterprise Gateway завершилась неудачно");
        primaryStrings.put("ntlmAuthFailure","Выполняется аутентификация. Подождите...");

        // The fallback map holds just two entries, web_search and share, separate from the primary
        // table.
        fallbackStrings = new HashMap<String, String>();
        fallbackStrings.put("web_search","Веб-поиск");
        fallbackStrings.put("share","Отправить");
    }

    public static StringProvider getInstance(){
        // The unsynchronized first check lets every call after creation return without taking the
        // lock.
        if (instance == null) {
            synchronized (lock) {
                // The second check covers two threads that both saw null above: only the first to
                // acquire the lock constructs, and the other finds the instance already set.
                if (instance == null)
                    instance = new LocalizedStrings5();
            }
        }
        return instance;
    }
}
