/*
 * Stands in, for tests only, for the Exchange server's Web Services (EWS: SOAP over HTTP), the part of the local
 * Exchange server (ExchangeServer) that answers the operations the app's EWS sync sends, from the same mailbox the
 * ActiveSync side keeps: GetFolder (with the well-known folder names), SyncFolderHierarchy, SyncFolderItems and
 * GetItem (messages, read from their MIME, with their flag and attachments, and the MIME itself where the shape
 * asks for it; and calendar items (with their attachments), contacts and tasks, from the ActiveSync ApplicationData
 * the server holds;
 * distribution lists with their members), FindFolder and FindItem (with the restrictions IsEqualTo and Contains, in
 * indexed pages), Subscribe, Unsubscribe and GetStreamingEvents (the item events of the subscribed folders as they
 * happen, on one open answer); and what the client writes:
 * CreateItem (a message sent, or saved; a reply or forward saved as a draft message, the original's text below the
 * new one and, on a forward, its attachments; a calendar item, contact or task), UpdateItem (read state, flag, sender,
 * a note's subject and text, calendar, contact and task fields), DeleteItem and MoveItem, CreateAttachment (a file
 * attachment added to a saved message's MIME) and SendItem (a saved message sent); GetAttachment serves a message's
 * attachments (a file's content; an attached message, message/rfc822, as an item attachment with its MIME) and a
 * calendar item's files.
 * Every answer carries the ServerVersionInfo header of an Exchange 2010 SP1 server. Requests are read with the JDK's
 * DOM parser; anything else (Autodiscover's probes, which reach it as the proxy the test sets) gets 404.
 * Meeting requests (mail whose content is text/calendar) are MeetingRequest items with their meeting's fields; the
 * client's answers to them come in CreateItem (meetingResponse); GetUserAvailability gives the mailbox's merged
 * free/busy (userAvailability). GetUserOofSettings and SetUserOofSettings read and keep the out-of-office settings
 * the ActiveSync side's Settings keeps (userOofSettings); ResolveNames finds the directory's one mailbox, the one
 * ResolveRecipients answers from (resolveNames).
 */
package exchangeserver;

import com.sun.net.httpserver.HttpExchange;
import exchangeserver.ExchangeServer.Folder;
import exchangeserver.ExchangeServer.Item;
import exchangeserver.Wbxml.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class Ews {

    static final String TYPES = "http://schemas.microsoft.com/exchange/services/2006/types";
    static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    /** Distinguished folder ids and the ActiveSync folder type, name of the folder they stand for. */
    static final String[][] DISTINGUISHED = {
            {"inbox", "2", "Inbox"}, {"drafts", "3", "Drafts"}, {"deleteditems", "4", "Deleted Items"},
            {"sentitems", "5", "Sent Items"}, {"outbox", "6", "Outbox"}, {"tasks", "7", "Tasks"},
            {"calendar", "8", "Calendar"}, {"contacts", "9", "Contacts"}, {"notes", "10", "Notes"},
            {"journal", "11", "Journal"}, {"junkemail", "12", "Junk E-mail"}};

    private final ExchangeServer server;
    /** Subscription id -> its folders with their items' versions (item id -> version) as last told. */
    private final Map<String, Map<Folder, Map<String, Integer>>> subscriptions = new HashMap<>();

    Ews(ExchangeServer server) {
        this.server = server;
    }

    void handle(HttpExchange x) throws IOException {
        try {
            if (!server.authorized(x.getRequestHeaders().getFirst("Authorization"))) {
                x.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"EWS\"");
                respond(x, 401, null);
                return;
            }
            Document request = null;
            if ("POST".equals(x.getRequestMethod())) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                request = factory.newDocumentBuilder().parse(new ByteArrayInputStream(x.getRequestBody().readAllBytes()));
            }
            if (request == null || request.getElementsByTagNameNS(SOAP, "Body").getLength() == 0) {
                respond(x, 404, null);
                return;
            }
            Element operation = firstChild((Element) request.getElementsByTagNameNS(SOAP, "Body").item(0));
            String name = operation.getLocalName();
            if (name.equals("GetStreamingEvents")) {
                streamingEvents(x, operation);
                return;
            }
            StringBuilder out = new StringBuilder();
            synchronized (server) {
                switch (name) {
                    case "GetFolder": getFolder(operation, out); break;
                    case "SyncFolderHierarchy": syncFolderHierarchy(operation, out); break;
                    case "SyncFolderItems": syncFolderItems(operation, out); break;
                    case "GetItem": getItem(operation, out); break;
                    case "FindFolder": findFolder(operation, out); break;
                    case "FindItem": findItem(operation, out); break;
                    case "Subscribe": subscribe(operation, out); break;
                    case "Unsubscribe":
                        subscriptions.remove(text(child(operation, "SubscriptionId")));
                        message(out, "Unsubscribe", null);
                        break;
                    case "CreateItem": createItem(operation, out); break;
                    case "UpdateItem": updateItem(operation, out); break;
                    case "DeleteItem": deleteItem(operation, out); break;
                    case "MoveItem": moveItem(operation, out); break;
                    case "SendItem": sendItem(operation, out); break;
                    case "CreateAttachment": createAttachment(operation, out); break;
                    case "GetAttachment": getAttachment(operation, out); break;
                    case "GetUserAvailabilityRequest":
                        // Its answer is GetUserAvailabilityResponse, with no ResponseMessages around it
                        name = "GetUserAvailability";
                        userAvailability(operation, out);
                        break;
                    case "GetUserOofSettingsRequest": name = "GetUserOofSettings"; userOofSettings(out); break;
                    case "SetUserOofSettingsRequest":
                        name = "SetUserOofSettings";
                        setUserOofSettings(operation, out);
                        break;
                    case "ResolveNames": resolveNames(operation, out); break;
                    default:
                        respond(x, 404, null);
                        return;
                }
            }
            respond(x, 200, envelope(name, name.matches("GetUserAvailability|[GS]etUserOofSettings") ? out
                    : "<m:ResponseMessages>" + out + "</m:ResponseMessages>"));
        } catch (Exception e) {
            e.printStackTrace();
            respond(x, 500, null);
        }
    }

    private static String envelope(String name, CharSequence content) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"" + SOAP + "\"><s:Header>"
                + "<h:ServerVersionInfo MajorVersion=\"14\" MinorVersion=\"1\" MajorBuildNumber=\"218\" MinorBuildNumber=\"15\""
                + " Version=\"Exchange2010_SP1\" xmlns:h=\"" + TYPES + "\"/></s:Header><s:Body><m:" + name + "Response"
                + " xmlns:m=\"http://schemas.microsoft.com/exchange/services/2006/messages\" xmlns:t=\"" + TYPES + "\">"
                + content + "</m:" + name + "Response></s:Body></s:Envelope>";
    }

    private static void respond(HttpExchange x, int code, String body) throws IOException {
        byte[] bytes = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
        if (bytes != null) {
            x.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
        }
        x.sendResponseHeaders(code, bytes == null ? -1 : bytes.length);
        if (bytes != null) {
            try (OutputStream out = x.getResponseBody()) {
                out.write(bytes);
            }
        }
        x.close();
    }

    /** A Success response message with the given content (none when null). */
    private static void message(StringBuilder out, String operation, String content) {
        out.append("<m:").append(operation).append("ResponseMessage ResponseClass=\"Success\"><m:ResponseCode>NoError"
                + "</m:ResponseCode>").append(content == null ? "" : content).append("</m:").append(operation)
                .append("ResponseMessage>");
    }

    private static void error(StringBuilder out, String operation, String code, String text) {
        out.append("<m:").append(operation).append("ResponseMessage ResponseClass=\"Error\"><m:MessageText>")
                .append(text).append("</m:MessageText><m:ResponseCode>").append(code)
                .append("</m:ResponseCode><m:DescriptiveLinkKey>0</m:DescriptiveLinkKey></m:").append(operation)
                .append("ResponseMessage>");
    }

    // ---- Folders ----

    private void getFolder(Element request, StringBuilder out) {
        for (Element id : children(child(request, "FolderIds"))) {
            Folder folder = folder(id);
            if (folder == null && !isRoot(id)) {
                error(out, "GetFolder", "ErrorFolderNotFound", "The specified folder could not be found in the store.");
            } else {
                message(out, "GetFolder", "<m:Folders>" + folderXml(folder) + "</m:Folders>");
            }
        }
    }

    /** Every folder under the root (the folders' parent "0"), as changes since the sync state the client holds. */
    private void syncFolderHierarchy(Element request, StringBuilder out) {
        String state = text(child(request, "SyncState"));
        Map<String, Integer> known = state.isEmpty() ? new HashMap<>() : server.states.get("F" + state);
        if (known == null) {
            error(out, "SyncFolderHierarchy", "ErrorInvalidSyncStateData", "Synchronization state data is corrupt or otherwise invalid.");
            return;
        }
        StringBuilder changes = new StringBuilder();
        Map<String, Integer> now = new HashMap<>();
        for (Folder f : server.folders.values()) {
            now.put(f.id, 1);
            if (!known.containsKey(f.id)) {
                changes.append("<t:Create>").append(folderXml(f)).append("</t:Create>");
            }
        }
        for (String id : known.keySet()) {
            if (!server.folders.containsKey(id)) {
                changes.append("<t:Delete><t:FolderId Id=\"").append(id).append("\"/></t:Delete>");
            }
        }
        String key = String.valueOf(server.nextKey++);
        server.states.put("F" + key, now);
        message(out, "SyncFolderHierarchy", "<m:SyncState>" + key + "</m:SyncState><m:IncludesLastFolderInRange>true"
                + "</m:IncludesLastFolderInRange><m:Changes>" + changes + "</m:Changes>");
    }

    private Folder folder(Element id) {
        String value = id.getAttribute("Id");
        if (!id.getLocalName().equals("DistinguishedFolderId")) {
            return server.folders.get(value);
        }
        for (String[] d : DISTINGUISHED) {
            if (d[0].equals(value)) {
                Folder f = server.folderOfType(Integer.parseInt(d[1]));
                if (f == null) {
                    // Every Exchange mailbox has the well-known folders: the ones the ActiveSync side left out are made
                    int n = server.folders.size() + 1;
                    while (server.folders.containsKey(String.valueOf(n))) {
                        n++;
                    }
                    f = server.addFolder(String.valueOf(n), "0", d[2], Integer.parseInt(d[1]));
                }
                return f;
            }
        }
        return null;
    }

    private static boolean isRoot(Element id) {
        return "msgfolderroot".equals(id.getAttribute("Id")) || "0".equals(id.getAttribute("Id"));
    }

    /** A folder as EWS writes it (the root when folder is null). */
    private static String folderXml(Folder f) {
        if (f == null) {
            return "<t:Folder><t:FolderId Id=\"0\" ChangeKey=\"1\"/><t:DisplayName>Top of Information Store"
                    + "</t:DisplayName></t:Folder>";
        }
        String element;
        switch (f.itemClass()) {
            case "Calendar": element = "CalendarFolder"; break;
            case "Contacts": element = "ContactsFolder"; break;
            case "Tasks": element = "TasksFolder"; break;
            default: element = "Folder";
        }
        return "<t:" + element + "><t:FolderId Id=\"" + f.id + "\" ChangeKey=\"1\"/><t:ParentFolderId Id=\"" + f.parentId
                + "\" ChangeKey=\"1\"/><t:FolderClass>" + folderClass(f) + "</t:FolderClass><t:DisplayName>" + escape(f.name)
                + "</t:DisplayName><t:TotalCount>" + f.items.size() + "</t:TotalCount><t:ChildFolderCount>0"
                + "</t:ChildFolderCount></t:" + element + ">";
    }

    private static String folderClass(Folder f) {
        switch (f.itemClass()) {
            case "Calendar": return "IPF.Appointment";
            case "Contacts": return "IPF.Contact";
            case "Tasks": return "IPF.Task";
            default: return f.type == 10 ? "IPF.StickyNote" : f.type == 11 ? "IPF.Journal" : "IPF.Note";
        }
    }

    /** The folders under the parent (Traversal Deep: at any depth below it) that meet the restriction. */
    private void findFolder(Element request, StringBuilder out) {
        boolean deep = "Deep".equals(request.getAttribute("Traversal"));
        for (Element id : children(child(request, "ParentFolderIds"))) {
            Folder parent = folder(id);
            if (parent == null && !isRoot(id)) {
                error(out, "FindFolder", "ErrorFolderNotFound", "The specified folder could not be found in the store.");
                continue;
            }
            List<String> found = new ArrayList<>();
            for (Folder f : server.folders.values()) {
                boolean under = false;
                for (Folder a = f; a != null && !under; a = deep ? server.folders.get(a.parentId) : null) {
                    under = a.parentId.equals(parent == null ? "0" : parent.id);
                }
                if (under && matches(child(request, "Restriction"), Map.of("folder:FolderClass", folderClass(f)))) {
                    found.add(folderXml(f));
                }
            }
            message(out, "FindFolder", rootFolder(request, found, "Folders"));
        }
    }

    /** The items of the folder that meet the restriction, as their ids. */
    private void findItem(Element request, StringBuilder out) {
        for (Element id : children(child(request, "ParentFolderIds"))) {
            Folder folder = folder(id);
            if (folder == null) {
                error(out, "FindItem", "ErrorFolderNotFound", "The specified folder could not be found in the store.");
                continue;
            }
            List<String> found = new ArrayList<>();
            for (Item item : folder.items.values()) {
                if (matches(child(request, "Restriction"), Map.of("item:ItemClass", itemClass(folder, item)))) {
                    found.add("<t:" + itemElement(folder, item) + ">" + itemId(item) + "</t:" + itemElement(folder, item) + ">");
                }
            }
            message(out, "FindItem", rootFolder(request, found, "Items"));
        }
    }

    /**
     * Whether the fields (by FieldURI) meet the restriction (none: all do): IsEqualTo the constant, or Contains it
     * (ContainmentMode FullString, Prefixed, else a substring; a comparison that ignores case, or Loose, ignores it).
     */
    private static boolean matches(Element restriction, Map<String, String> fields) {
        if (restriction == null) {
            return true;
        }
        Element condition = firstChild(restriction);
        String field = child(condition, "FieldURI").getAttribute("FieldURI");
        if (!fields.containsKey(field)) {
            throw new IllegalArgumentException("No restriction on " + field);
        }
        String value = fields.get(field);
        String constant = child(condition, "Constant").getAttribute("Value");
        switch (condition.getLocalName()) {
            case "IsEqualTo":
                return value.equals(constant);
            case "Contains":
                String comparison = condition.getAttribute("ContainmentComparison");
                if (comparison.contains("IgnoreCase") || comparison.startsWith("Loose")) {
                    value = value.toLowerCase();
                    constant = constant.toLowerCase();
                }
                String mode = condition.getAttribute("ContainmentMode");
                return mode.equals("FullString") ? value.equals(constant)
                        : mode.equals("Prefixed") ? value.startsWith(constant) : value.contains(constant);
            default:
                throw new IllegalArgumentException("No restriction " + condition.getLocalName());
        }
    }

    /** The page of the found folders or items that the request's indexed view asks for, as a RootFolder. */
    private static String rootFolder(Element request, List<String> found, String list) {
        Element view = child(request, list.equals("Items") ? "IndexedPageItemView" : "IndexedPageFolderView");
        int offset = view == null ? 0 : Integer.parseInt(view.getAttribute("Offset"));
        int end = view == null ? found.size() : Math.min(found.size(), offset + Integer.parseInt(view.getAttribute("MaxEntriesReturned")));
        return "<m:RootFolder IndexedPagingOffset=\"" + end + "\" TotalItemsInView=\"" + found.size()
                + "\" IncludesLastItemInRange=\"" + (end == found.size()) + "\"><t:" + list + ">"
                + String.join("", found.subList(Math.min(offset, end), end)) + "</t:" + list + "></m:RootFolder>";
    }

    // ---- Items ----

    /** The folder's item changes since the client's sync state (at most MaxChangesReturned), as ids and sizes. */
    private void syncFolderItems(Element request, StringBuilder out) {
        Folder folder = folder(firstChild(child(request, "SyncFolderId")));
        String state = text(child(request, "SyncState"));
        Map<String, Integer> known = folder == null ? null : state.isEmpty() ? new HashMap<>() : server.states.get(folder.id + "/" + state);
        if (known == null) {
            error(out, "SyncFolderItems", folder == null ? "ErrorFolderNotFound" : "ErrorInvalidSyncStateData",
                    "The sync state or the folder is not known.");
            return;
        }
        known = new HashMap<>(known);
        int window = Integer.parseInt(text(child(request, "MaxChangesReturned")));
        StringBuilder changes = new StringBuilder();
        int count = 0;
        boolean more = false;
        for (Item item : folder.items.values()) {
            Integer had = known.get(item.id);
            if (had != null && had == item.version) {
                continue;
            }
            if (count++ == window) {
                more = true;
                break;
            }
            String element = itemElement(folder, item);
            String tag = had == null ? "Create" : "Update";
            changes.append("<t:").append(tag).append("><t:").append(element).append(">").append(itemId(item))
                    .append("<t:Size>").append(item.mime != null ? item.mime.length : 512).append("</t:Size></t:")
                    .append(element).append("></t:").append(tag).append(">");
            known.put(item.id, item.version);
        }
        for (String id : new ArrayList<>(known.keySet())) {
            if (!more && !folder.items.containsKey(id)) {
                changes.append("<t:Delete><t:ItemId Id=\"").append(id).append("\"/></t:Delete>");
                known.remove(id);
            }
        }
        String key = String.valueOf(server.nextKey++);
        server.states.put(folder.id + "/" + key, known);
        message(out, "SyncFolderItems", "<m:SyncState>" + key + "</m:SyncState><m:IncludesLastItemInRange>" + !more
                + "</m:IncludesLastItemInRange><m:Changes>" + changes + "</m:Changes>");
    }

    private void getItem(Element request, StringBuilder out) {
        // A message comes whole (its MimeContent) where the shape asks for it
        boolean withMime = false;
        NodeList fields = request.getElementsByTagNameNS("*", "FieldURI");
        for (int i = 0; i < fields.getLength(); i++) {
            withMime |= "item:MimeContent".equals(((Element) fields.item(i)).getAttribute("FieldURI"));
        }
        for (Element id : children(child(request, "ItemIds"))) {
            String value = id.getAttribute("Id");
            Folder folder = value.indexOf(':') < 0 ? null : server.folders.get(value.substring(0, value.indexOf(':')));
            Item item = folder == null ? null : folder.items.get(value);
            if (item != null && item.mime != null) {
                message(out, "GetItem", "<m:Items>" + mailItem(item, withMime) + "</m:Items>");
            } else if (item != null && folder.itemClass().equals("Calendar")) {
                message(out, "GetItem", "<m:Items>" + calendarItem(item) + "</m:Items>");
            } else if (item != null && item.members != null) {
                message(out, "GetItem", "<m:Items>" + distributionList(item) + "</m:Items>");
            } else if (item != null && folder.itemClass().equals("Contacts")) {
                message(out, "GetItem", "<m:Items>" + contactItem(item) + "</m:Items>");
            } else if (item != null) {
                message(out, "GetItem", "<m:Items>" + taskItem(item) + "</m:Items>");
            } else {
                error(out, "GetItem", "ErrorItemNotFound", "The specified object was not found in the store.");
            }
        }
    }

    /** A calendar item from its ActiveSync ApplicationData (code page 4: Calendar). */
    private String calendarItem(Item item) {
        Node d = item.data;
        String organizer = d.value(281) == null ? server.email : d.value(281);
        String organizerName = d.value(282) == null ? server.user : d.value(282);
        StringBuilder x = new StringBuilder("<t:CalendarItem>").append(itemId(item));
        x.append("<t:Subject>").append(escape(d.value(294) == null ? "" : d.value(294))).append("</t:Subject>");
        x.append("<t:Sensitivity>Normal</t:Sensitivity>");
        x.append("<t:Body BodyType=\"Text\">").append(escape(body(d))).append("</t:Body>");
        ExchangeServer.Mime files = eventAttachments(item);
        if (!files.attachments.isEmpty()) {
            x.append("<t:Attachments>");
            for (int i = 0; i < files.attachments.size(); i++) {
                x.append(attachment(item, files, i, false));
            }
            x.append("</t:Attachments>");
        }
        x.append("<t:ReminderIsSet>").append(d.value(292) != null).append("</t:ReminderIsSet>");
        x.append("<t:ReminderMinutesBeforeStart>").append(d.value(292) == null ? "15" : d.value(292))
                .append("</t:ReminderMinutesBeforeStart>");
        x.append("<t:UID>").append(escape(d.value(296) == null ? item.id : d.value(296))).append("</t:UID>");
        x.append("<t:DateTimeStamp>").append(isoDate(d.value(273))).append("</t:DateTimeStamp>");
        x.append("<t:Start>").append(isoDate(d.value(295))).append("</t:Start>");
        x.append("<t:End>").append(isoDate(d.value(274))).append("</t:End>");
        x.append("<t:IsAllDayEvent>").append("1".equals(d.value(262))).append("</t:IsAllDayEvent>");
        x.append("<t:LegacyFreeBusyStatus>").append(new String[]{"Free", "Tentative", "Busy", "OOF"}[
                d.value(269) == null ? 2 : Integer.parseInt(d.value(269))]).append("</t:LegacyFreeBusyStatus>");
        if (d.value(279) != null) {
            x.append("<t:Location>").append(escape(d.value(279))).append("</t:Location>");
        }
        x.append("<t:IsMeeting>").append(d.child(263) != null).append("</t:IsMeeting>");
        x.append("<t:IsCancelled>false</t:IsCancelled>");
        x.append("<t:MyResponseType>").append(organizer.equalsIgnoreCase(server.email) ? "Organizer"
                : "3".equals(d.value(310)) ? "Accept" : "2".equals(d.value(310)) ? "Tentative" : "NoResponseReceived")
                .append("</t:MyResponseType>");
        x.append("<t:Organizer><t:Mailbox><t:Name>").append(escape(organizerName)).append("</t:Name><t:EmailAddress>")
                .append(escape(organizer)).append("</t:EmailAddress><t:RoutingType>SMTP</t:RoutingType></t:Mailbox>"
                + "</t:Organizer>");
        return x.append("</t:CalendarItem>").toString();
    }

    /**
     * A message from its MIME: the headers, the HTML part (else the text) as the body, the read state; a meeting request
     * (text/calendar) as a MeetingRequest with its meeting's fields.
     */
    private static String mailItem(Item item, boolean withMime) {
        ExchangeServer.Mime mime = new ExchangeServer.Mime(item.mimeText());
        String subject = mime.header("Subject") == null ? "" : mime.header("Subject");
        String element = isMeetingRequest(item) ? "MeetingRequest" : "Message";
        StringBuilder x = new StringBuilder("<t:" + element + ">").append(itemId(item));
        if (withMime) {
            x.append("<t:MimeContent CharacterSet=\"UTF-8\">").append(java.util.Base64.getEncoder().encodeToString(item.mime))
                    .append("</t:MimeContent>");
        }
        x.append("<t:ItemClass>").append(element.equals("Message") ? "IPM.Note" : "IPM.Schedule.Meeting.Request")
                .append("</t:ItemClass><t:Subject>").append(escape(subject)).append("</t:Subject>");
        x.append("<t:Sensitivity>Normal</t:Sensitivity><t:Body BodyType=\"").append(mime.html != null ? "HTML" : "Text")
                .append("\">").append(escape(mime.html != null ? mime.html : mime.text)).append("</t:Body>");
        if (!mime.attachments.isEmpty()) {
            x.append("<t:Attachments>");
            for (int i = 0; i < mime.attachments.size(); i++) {
                x.append(attachment(item, mime, i, false));
            }
            x.append("</t:Attachments>");
        }
        x.append("<t:DateTimeReceived>").append(mime.date().toInstant()).append("</t:DateTimeReceived>");
        x.append("<t:LastModifiedTime>").append(mime.date().toInstant()).append("</t:LastModifiedTime>");
        x.append("<t:Size>").append(item.mime.length).append("</t:Size><t:Importance>Normal</t:Importance>");
        x.append("<t:ConversationTopic>").append(escape(subject.replaceAll("^(?i)(re|fw|fwd):\\s*", "")))
                .append("</t:ConversationTopic>");
        for (String[] field : new String[][] {{"To", "ToRecipients"}, {"Cc", "CcRecipients"}}) {
            if (mime.header(field[0]) != null) {
                x.append("<t:").append(field[1]).append(">");
                for (String address : mime.header(field[0]).split(",")) {
                    x.append(mailbox(address));
                }
                x.append("</t:").append(field[1]).append(">");
            }
        }
        if (mime.header("From") != null) {
            x.append("<t:From>").append(mailbox(mime.header("From"))).append("</t:From>");
        }
        if (item.flagged) {
            x.append("<t:ExtendedProperty><t:ExtendedFieldURI PropertyTag=\"0x1090\" PropertyType=\"Integer\"/>"
                    + "<t:Value>2</t:Value></t:ExtendedProperty>");
        }
        x.append("<t:IsRead>").append(item.read).append("</t:IsRead>");
        if (element.equals("MeetingRequest")) {
            x.append(meetingFields(item, mime));
        }
        return x.append("</t:").append(element).append(">").toString();
    }

    /** Whether the message is a meeting request: its content an iCalendar (text/calendar), as the ActiveSync side reads it. */
    private static boolean isMeetingRequest(Item item) {
        String type = new ExchangeServer.Mime(item.mimeText()).header("Content-Type");
        return type != null && type.startsWith("text/calendar");
    }

    /** A meeting request's own fields, from its iCalendar (UID, DTSTAMP, DTSTART, DTEND, LOCATION, ORGANIZER). */
    private static String meetingFields(Item item, ExchangeServer.Mime mime) {
        String ical = item.mimeText();
        StringBuilder x = new StringBuilder("<t:IsResponseRequested>true</t:IsResponseRequested>");
        x.append("<t:UID>").append(escape(icalValue(ical, "UID", item.id))).append("</t:UID>");
        x.append("<t:DateTimeStamp>").append(isoDate(icalValue(ical, "DTSTAMP", null))).append("</t:DateTimeStamp>");
        x.append("<t:Start>").append(isoDate(icalValue(ical, "DTSTART", null))).append("</t:Start>");
        x.append("<t:End>").append(isoDate(icalValue(ical, "DTEND", null))).append("</t:End>");
        x.append("<t:IsAllDayEvent>false</t:IsAllDayEvent>");
        if (icalValue(ical, "LOCATION", null) != null) {
            x.append("<t:Location>").append(escape(icalValue(ical, "LOCATION", null))).append("</t:Location>");
        }
        x.append("<t:IsRecurring>false</t:IsRecurring>");
        return x.append("<t:Organizer>").append(mailbox(organizer(ical, mime))).append("</t:Organizer>").toString();
    }

    /** The value of the iCalendar event's property of the name, else the fallback. */
    private static String icalValue(String ical, String name, String fallback) {
        String property = ExchangeServer.icalEvent(ical).get(name);
        return property != null ? ExchangeServer.icalValue(property) : fallback;
    }

    /** The meeting's organizer: the iCalendar's ORGANIZER (its mailto: address), else the message's sender. */
    private static String organizer(String ical, ExchangeServer.Mime mime) {
        String organizer = icalValue(ical, "ORGANIZER", null);
        return organizer != null ? organizer.replaceFirst("^(?i)mailto:", "") : mime.header("From");
    }

    /** "Name <address>" or a bare address as an EWS Mailbox. */
    private static String mailbox(String address) {
        int lt = address.indexOf('<');
        String name = lt < 0 ? "" : address.substring(0, lt).trim().replace("\"", "");
        String email = lt < 0 ? address.trim() : address.substring(lt + 1, address.indexOf('>', lt)).trim();
        return "<t:Mailbox><t:Name>" + escape(name.isEmpty() ? email : name) + "</t:Name><t:EmailAddress>" + escape(email)
                + "</t:EmailAddress><t:RoutingType>SMTP</t:RoutingType></t:Mailbox>";
    }

    /** The item's text: AirSyncBase Body Data, else the Calendar page's own Body (protocol 2.5). */
    private static String body(Node d) {
        Node body = d.child(1098);
        String text = body != null ? body.value(1099) : d.value(267);
        return text == null ? "" : text;
    }

    private static String itemElement(Folder folder) {
        switch (folder.itemClass()) {
            case "Calendar": return "CalendarItem";
            case "Contacts": return "Contact";
            case "Tasks": return "Task";
            default: return "Message";
        }
    }

    /** The item's element: a distribution list's, a meeting request's or another message's, else its folder's. */
    private static String itemElement(Folder folder, Item item) {
        return item.members != null ? "DistributionList" : item.mime != null
                ? (isMeetingRequest(item) ? "MeetingRequest" : "Message") : itemElement(folder);
    }

    private static String itemClass(Folder folder, Item item) {
        switch (itemElement(folder, item)) {
            case "DistributionList": return "IPM.DistList";
            case "CalendarItem": return "IPM.Appointment";
            case "Contact": return "IPM.Contact";
            case "Task": return "IPM.Task";
            default: return "IPM.Note";
        }
    }

    private static String itemId(Item item) {
        return "<t:ItemId Id=\"" + item.id + "\" ChangeKey=\"" + item.version + "\"/>";
    }

    /** ActiveSync's compact time (20261215T100000Z) as an xs:dateTime; now when it is missing. */
    private static String isoDate(String compact) {
        if (compact == null) {
            return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
        }
        return compact.substring(0, 4) + "-" + compact.substring(4, 6) + "-" + compact.substring(6, 11) + ":"
                + compact.substring(11, 13) + ":" + compact.substring(13);
    }

    /** ActiveSync Contacts tags (code page 1) and the EWS Contact elements they stand for, in the schema's order. */
    private static final Object[][] CONTACT_NAMES = {{94, "FileAs"}, {95, "GivenName"}, {106, "MiddleName"},
            {89, "CompanyName"}};
    private static final Object[][] CONTACT_EMAILS = {{91, "EmailAddress1"}, {92, "EmailAddress2"}, {93, "EmailAddress3"}};
    /** Street, City, State, CountryOrRegion, PostalCode of the Business, Home and Other addresses. */
    private static final Object[][] CONTACT_ADDRESSES = {{"Business", 81, 77, 80, 78, 79}, {"Home", 101, 97, 100, 98, 99},
            {"Other", 113, 109, 112, 110, 111}};
    private static final Object[][] CONTACT_PHONES = {{82, "BusinessFax"}, {83, "BusinessPhone"}, {76, "BusinessPhone2"},
            {84, "CarPhone"}, {102, "HomeFax"}, {103, "HomePhone"}, {96, "HomePhone2"}, {107, "MobilePhone"},
            {114, "Pager"}, {115, "RadioPhone"}, {71, "AssistantPhone"}};
    private static final Object[][] CONTACT_DETAILS = {{70, "AssistantName"}, {90, "Department"}, {104, "JobTitle"},
            {108, "OfficeLocation"}, {116, "SpouseName"}, {105, "Surname"}};

    /** A contact from its ActiveSync ApplicationData (code page 1: Contacts). */
    private static String contactItem(Item item) {
        Node d = item.data;
        StringBuilder x = new StringBuilder("<t:Contact>").append(itemId(item));
        String name = String.join(" ", d.value(95) == null ? "" : d.value(95), d.value(105) == null ? "" : d.value(105)).trim();
        x.append("<t:ItemClass>IPM.Contact</t:ItemClass><t:Subject>").append(escape(name)).append("</t:Subject>");
        x.append("<t:Sensitivity>Normal</t:Sensitivity><t:Body BodyType=\"Text\">").append(escape(body(d, 73)))
                .append("</t:Body>");
        elements(x, d, CONTACT_NAMES);
        entries(x, d, "EmailAddresses", CONTACT_EMAILS);
        StringBuilder addresses = new StringBuilder();
        for (Object[] a : CONTACT_ADDRESSES) {
            StringBuilder fields = new StringBuilder();
            elements(fields, d, new Object[][] {{a[1], "Street"}, {a[2], "City"}, {a[3], "State"},
                    {a[4], "CountryOrRegion"}, {a[5], "PostalCode"}});
            if (fields.length() > 0) {
                addresses.append("<t:Entry Key=\"").append(a[0]).append("\">").append(fields).append("</t:Entry>");
            }
        }
        if (addresses.length() > 0) {
            x.append("<t:PhysicalAddresses>").append(addresses).append("</t:PhysicalAddresses>");
        }
        entries(x, d, "PhoneNumbers", CONTACT_PHONES);
        if (d.value(72) != null) {
            x.append("<t:Birthday>").append(d.value(72)).append("</t:Birthday>");
        }
        if (d.child(87) != null) {
            x.append("<t:Children>");
            for (Node child : d.child(87).all(88)) {
                x.append("<t:String>").append(escape(child.value())).append("</t:String>");
            }
            x.append("</t:Children>");
        }
        elements(x, d, CONTACT_DETAILS);
        if (d.value(69) != null) {
            x.append("<t:WeddingAnniversary>").append(d.value(69)).append("</t:WeddingAnniversary>");
        }
        return x.append("</t:Contact>").toString();
    }

    /**
     * A distribution list: its name (FileAs) and members; a member whose address a contact of the folder holds is that
     * Contact (with its id), any other a OneOff.
     */
    private String distributionList(Item item) {
        Folder folder = server.folders.get(item.id.substring(0, item.id.indexOf(':')));
        String name = escape(item.data.value(94));
        StringBuilder x = new StringBuilder("<t:DistributionList>").append(itemId(item));
        x.append("<t:ItemClass>IPM.DistList</t:ItemClass><t:Subject>").append(name).append("</t:Subject>");
        x.append("<t:Body BodyType=\"Text\">").append(escape(body(item.data, 73))).append("</t:Body>");
        x.append("<t:DisplayName>").append(name).append("</t:DisplayName><t:FileAs>").append(name).append("</t:FileAs><t:Members>");
        for (int i = 0; i < item.members.size(); i++) {
            String[] member = item.members.get(i);
            Item contact = null;
            for (Item c : folder.items.values()) {
                if (c.members == null && c.data != null && member[1].equalsIgnoreCase(c.data.value(91) == null ? "" : c.data.value(91))) {
                    contact = c;
                }
            }
            x.append("<t:Member Key=\"").append(i + 1).append("\"><t:Mailbox><t:Name>").append(escape(member[0]))
                    .append("</t:Name><t:EmailAddress>").append(escape(member[1])).append("</t:EmailAddress><t:RoutingType>SMTP"
                    + "</t:RoutingType><t:MailboxType>").append(contact == null ? "OneOff" : "Contact").append("</t:MailboxType>")
                    .append(contact == null ? "" : itemId(contact)).append("</t:Mailbox><t:Status>Normal</t:Status></t:Member>");
        }
        return x.append("</t:Members></t:DistributionList>").toString();
    }

    /** A task from its ActiveSync ApplicationData (code page 9: Tasks). */
    private static String taskItem(Item item) {
        Node d = item.data;
        boolean complete = "1".equals(d.value(586));
        StringBuilder x = new StringBuilder("<t:Task>").append(itemId(item));
        x.append("<t:ItemClass>IPM.Task</t:ItemClass><t:Subject>").append(escape(d.value(608) == null ? "" : d.value(608)))
                .append("</t:Subject>");
        x.append("<t:Sensitivity>").append(new String[] {"Normal", "Personal", "Private", "Confidential"}[
                d.value(605) == null ? 0 : Integer.parseInt(d.value(605))]).append("</t:Sensitivity>");
        x.append("<t:Body BodyType=\"Text\">").append(escape(body(d, 581))).append("</t:Body>");
        x.append("<t:Importance>").append(new String[] {"Low", "Normal", "High"}[
                d.value(590) == null ? 1 : Integer.parseInt(d.value(590))]).append("</t:Importance>");
        if (d.value(604) != null) {
            x.append("<t:ReminderDueBy>").append(d.value(604)).append("</t:ReminderDueBy>");
        }
        x.append("<t:ReminderIsSet>").append("1".equals(d.value(603))).append("</t:ReminderIsSet>");
        if (complete && d.value(587) != null) {
            x.append("<t:CompleteDate>").append(d.value(587)).append("</t:CompleteDate>");
        }
        if (d.value(589) != null) {
            x.append("<t:DueDate>").append(d.value(589)).append("</t:DueDate>");
        }
        x.append("<t:IsComplete>").append(complete).append("</t:IsComplete>");
        if (d.value(607) != null) {
            x.append("<t:StartDate>").append(d.value(607)).append("</t:StartDate>");
        }
        return x.append("<t:Status>").append(complete ? "Completed" : "NotStarted").append("</t:Status></t:Task>").toString();
    }

    /** An element for each tag the item holds, named as the table says. */
    private static void elements(StringBuilder x, Node d, Object[][] table) {
        for (Object[] field : table) {
            if (d.value((Integer) field[0]) != null) {
                x.append("<t:").append(field[1]).append(">").append(escape(d.value((Integer) field[0]))).append("</t:")
                        .append(field[1]).append(">");
            }
        }
    }

    /** A dictionary (EmailAddresses, PhoneNumbers) of the tags the item holds, keyed as the table says. */
    private static void entries(StringBuilder x, Node d, String dictionary, Object[][] table) {
        StringBuilder entries = new StringBuilder();
        for (Object[] field : table) {
            if (d.value((Integer) field[0]) != null) {
                entries.append("<t:Entry Key=\"").append(field[1]).append("\">").append(escape(d.value((Integer) field[0])))
                        .append("</t:Entry>");
            }
        }
        if (entries.length() > 0) {
            x.append("<t:").append(dictionary).append(">").append(entries).append("</t:").append(dictionary).append(">");
        }
    }

    /** The item's text: AirSyncBase Body Data, else its class page's own Body (protocol 2.5), the given tag. */
    private static String body(Node d, int ownBody) {
        return d.child(1098) != null || d.value(ownBody) == null ? body(d) : d.value(ownBody);
    }

    // ---- Subscriptions ----

    /** Subscribes to the item events of the folders it names, from their items as they are now. */
    private void subscribe(Element request, StringBuilder out) {
        boolean pull = child(request, "PullSubscriptionRequest") != null;
        String id = String.valueOf(server.nextKey++);
        Map<Folder, Map<String, Integer>> folders = new HashMap<>();
        Element named = child(request, "FolderIds");
        for (Element folderId : named == null ? List.<Element>of() : children(named)) {
            Folder folder = folder(folderId);
            if (folder != null) {
                folders.put(folder, new HashMap<>());
                folder.items.values().forEach(item -> folders.get(folder).put(item.id, item.version));
            }
        }
        subscriptions.put(id, folders);
        message(out, "Subscribe", "<m:SubscriptionId>" + id + "</m:SubscriptionId>"
                + (pull ? "<m:Watermark>" + server.nextKey++ + "</m:Watermark>" : ""));
    }

    /**
     * The streaming subscriptions' events on one chunked answer, a response (envelope) each: their folders' items
     * created, modified and deleted as they happen, a heartbeat (ConnectionStatus OK) at the start and after 30 s
     * without one, and ConnectionStatus Closed once the connection's timeout (minutes) is over.
     */
    private void streamingEvents(HttpExchange x, Element request) throws IOException, InterruptedException {
        List<String> ids = new ArrayList<>();
        children(child(request, "SubscriptionIds")).forEach(id -> ids.add(text(id)));
        long end = System.currentTimeMillis() + Long.parseLong(text(child(request, "ConnectionTimeout"))) * 60000;
        x.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
        x.sendResponseHeaders(200, 0);
        String closed = "<m:ConnectionStatus>Closed</m:ConnectionStatus>";
        try (OutputStream body = x.getResponseBody()) {
            String content = "<m:ConnectionStatus>OK</m:ConnectionStatus>";
            for (long told = 0; ; ) {
                if (!content.isEmpty()) {
                    StringBuilder out = new StringBuilder();
                    message(out, "GetStreamingEvents", content);
                    body.write(envelope("GetStreamingEvents", "<m:ResponseMessages>" + out + "</m:ResponseMessages>")
                            .getBytes(StandardCharsets.UTF_8));
                    body.flush();
                    told = System.currentTimeMillis();
                }
                if (content.equals(closed)) {
                    return;
                }
                synchronized (server) {
                    // A change made while the last answer was written was signalled then: it is told without a wait
                    StringBuilder notifications = new StringBuilder();
                    ids.forEach(id -> notifications.append(notification(id)));
                    if (notifications.length() == 0) {
                        server.wait(Math.max(1, Math.min(end, told + 30000) - System.currentTimeMillis()));
                        ids.forEach(id -> notifications.append(notification(id)));
                    }
                    long now = System.currentTimeMillis();
                    content = notifications.length() > 0 ? "<m:Notifications>" + notifications + "</m:Notifications>"
                            : now >= end ? closed
                            : now >= told + 30000 ? "<m:ConnectionStatus>OK</m:ConnectionStatus>" : "";
                }
            }
        } catch (IOException gone) {
            // The client closed the connection: it listens no more
        }
    }

    /** The subscription's item events since it last told them, as a Notification ("" when there are none). */
    private String notification(String id) {
        StringBuilder events = new StringBuilder();
        subscriptions.getOrDefault(id, Map.of()).forEach((folder, told) -> {
            for (Item item : folder.items.values()) {
                Integer had = told.put(item.id, item.version);
                if (had == null || had != item.version) {
                    events.append(event(had == null ? "Created" : "Modified", item.id, folder));
                }
            }
            for (String gone : new ArrayList<>(told.keySet())) {
                if (!folder.items.containsKey(gone)) {
                    told.remove(gone);
                    events.append(event("Deleted", gone, folder));
                }
            }
        });
        return events.length() == 0 ? "" : "<m:Notification><t:SubscriptionId>" + id + "</t:SubscriptionId>" + events
                + "</m:Notification>";
    }

    private static String event(String type, String itemId, Folder folder) {
        return "<t:" + type + "Event><t:TimeStamp>" + Instant.now().truncatedTo(ChronoUnit.SECONDS) + "</t:TimeStamp>"
                + "<t:ItemId Id=\"" + itemId + "\"/><t:ParentFolderId Id=\"" + folder.id + "\"/></t:" + type + "Event>";
    }

    // ---- Items the client writes ----

    /**
     * Messages, calendar items, contacts and tasks the client makes: a message goes out (SendOnly, SendAndSaveCopy: a
     * copy in Sent Items) or is saved (SaveOnly: in the folder named, else Drafts), as is a reply or forward (saved as a
     * message: responseDraft); any other item is saved in the folder named, else the calendar, with its fields as the
     * server keeps them.
     */
    private void createItem(Element request, StringBuilder out) {
        if (firstChild(child(request, "Items")).getLocalName().matches("AcceptItem|TentativelyAcceptItem|DeclineItem")) {
            meetingResponse(request, out);
            return;
        }
        String disposition = request.getAttribute("MessageDisposition");
        Element saved = child(request, "SavedItemFolderId");
        for (Element e : children(child(request, "Items"))) {
            if (e.getLocalName().equals("Message") && !disposition.equals("SaveOnly")) {
                server.sendMail(mime(e), disposition.equals("SendAndSaveCopy"));
                message(out, "CreateItem", "<m:Items/>");
                continue;
            }
            boolean response = e.getLocalName().matches("ForwardItem|ReplyToItem|ReplyAllToItem");
            boolean mail = response || e.getLocalName().equals("Message");
            byte[] draft = response ? responseDraft(e) : mail ? mime(e) : null;
            if (response && draft == null) {
                error(out, "CreateItem", "ErrorItemNotFound", "The specified object was not found in the store.");
                continue;
            }
            Folder folder = saved != null ? folder(firstChild(saved)) : server.folderOfType(mail ? 3 : 8);
            Item item = server.newItem(folder);
            if (mail) {
                item.mime = draft;
            } else {
                item.data = itemData(e);
            }
            String element = mail ? "Message" : e.getLocalName();
            message(out, "CreateItem", "<m:Items><t:" + element + ">" + itemId(item) + "</t:" + element + "></m:Items>");
        }
    }

    /**
     * A reply or forward as the draft message Exchange saves for it: its subject and recipients, the new text
     * (NewBodyContent) above the text of the reference item, whose attachments a forward keeps; null when that item is
     * not a message of the mailbox.
     */
    private byte[] responseDraft(Element e) {
        Element reference = child(e, "ReferenceItemId");
        Folder folder = folderOf(reference);
        Item original = folder == null ? null : folder.items.get(reference.getAttribute("Id"));
        if (original == null || original.mime == null) {
            return null;
        }
        ExchangeServer.Mime quoted = new ExchangeServer.Mime(original.mimeText());
        Element body = child(e, "NewBodyContent");
        if (body == null) {
            body = (Element) e.appendChild(e.getOwnerDocument().createElementNS(TYPES, "NewBodyContent"));
        }
        boolean html = "HTML".equals(body.getAttribute("BodyType"));
        body.setTextContent(body.getTextContent() + (html ? "<br><br>" + (quoted.html != null ? quoted.html
                : escape(quoted.text)) : "\r\n\r\n" + quoted.text));
        // mime writes it as the message's Body
        e.getOwnerDocument().renameNode(body, TYPES, "Body");
        byte[] draft = mime(e);
        for (int i = 0; e.getLocalName().equals("ForwardItem") && i < quoted.attachments.size(); i++) {
            draft = withAttachment(draft, quoted.attachmentNames.get(i), quoted.attachmentTypes.get(i), quoted.attachments.get(i));
        }
        return draft;
    }

    /**
     * The message (RFC 822) with the attachment as the last part of its multipart/mixed body; a message of another
     * body gets one, its body (with its content headers) the first part.
     */
    private static byte[] withAttachment(byte[] message, String name, String type, byte[] content) {
        String m = new String(message, StandardCharsets.UTF_8);
        String part = "Content-Type: " + type + "; name=\"" + name + "\"\r\nContent-Disposition: attachment; filename=\""
                + name + "\"\r\nContent-Transfer-Encoding: base64\r\n\r\n"
                + java.util.Base64.getMimeEncoder().encodeToString(content) + "\r\n";
        String top = new ExchangeServer.Mime(m).header("Content-Type");
        java.util.regex.Matcher mixed = java.util.regex.Pattern.compile("(?i)multipart/mixed;.*boundary=\"?([^\";]+)")
                .matcher(top == null ? "" : top);
        if (mixed.find()) {
            int end = m.lastIndexOf("--" + mixed.group(1) + "--");
            return (m.substring(0, end) + "--" + mixed.group(1) + "\r\n" + part + m.substring(end)).getBytes(StandardCharsets.UTF_8);
        }
        String[] headBody = m.split("\r?\n\r?\n", 2);
        java.util.regex.Matcher headers = java.util.regex.Pattern.compile("(?im)^content-[a-z-]+:.*(?:\r?\n[ \t].*)*(?:\r?\n|$)")
                .matcher(headBody[0]);
        StringBuilder contentHeaders = new StringBuilder();
        while (headers.find()) {
            contentHeaders.append(headers.group().trim()).append("\r\n");
        }
        String boundary = "attachments-" + System.nanoTime();
        String head = headers.replaceAll("").trim();
        return ((head.isEmpty() ? "" : head + "\r\n") + "Content-Type: multipart/mixed; boundary=\"" + boundary + "\"\r\n\r\n--"
                + boundary + "\r\n" + contentHeaders + "\r\n" + (headBody.length > 1 ? headBody[1] : "") + "\r\n--" + boundary
                + "\r\n" + part + "--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
    }

    /** Sends saved messages (the drafts of replies, forwards and mail with attachments) as CreateItem sends one. */
    private void sendItem(Element request, StringBuilder out) {
        for (Element id : children(child(request, "ItemIds"))) {
            Folder folder = folderOf(id);
            Item item = folder == null ? null : folder.items.get(id.getAttribute("Id"));
            if (item == null || item.mime == null) {
                error(out, "SendItem", "ErrorItemNotFound", "The specified object was not found in the store.");
                continue;
            }
            folder.items.remove(item.id);
            server.sendMail(item.mime, "true".equals(request.getAttribute("SaveItemToFolder")));
            message(out, "SendItem", null);
        }
    }

    /** Adds file attachments to a message, each the last part of its MIME; answers their ids and the item's change key. */
    private void createAttachment(Element request, StringBuilder out) {
        Element parent = child(request, "ParentItemId");
        Folder folder = folderOf(parent);
        Item item = folder == null ? null : folder.items.get(parent.getAttribute("Id"));
        for (Element a : children(child(request, "Attachments"))) {
            if (item == null || item.mime == null || !a.getLocalName().equals("FileAttachment")) {
                error(out, "CreateAttachment", "ErrorItemNotFound", "The specified object was not found in the store.");
                continue;
            }
            String name = text(child(a, "Name"));
            String type = child(a, "ContentType") != null ? text(child(a, "ContentType"))
                    : java.net.URLConnection.guessContentTypeFromName(name);
            item.mime = withAttachment(item.mime, name, type != null ? type : "application/octet-stream",
                    java.util.Base64.getMimeDecoder().decode(text(child(a, "Content"))));
            item.version++;
            int number = new ExchangeServer.Mime(item.mimeText()).attachments.size() - 1;
            message(out, "CreateAttachment", "<m:Attachments><t:FileAttachment><t:AttachmentId Id=\"" + item.id + "/" + number
                    + "\" RootItemId=\"" + item.id + "\" RootItemChangeKey=\"" + item.version + "\"/></t:FileAttachment></m:Attachments>");
        }
        server.notifyAll();
    }

    /**
     * The attachments by their ids (the message's id, "/", their number among its attachments): a file with its Content,
     * an attached message (message/rfc822) as the Message of an ItemAttachment, whole (its MimeContent).
     */
    private void getAttachment(Element request, StringBuilder out) {
        for (Element id : children(child(request, "AttachmentIds"))) {
            String value = id.getAttribute("Id");
            String itemId = value.substring(0, Math.max(0, value.lastIndexOf('/')));
            Folder folder = itemId.indexOf(':') < 0 ? null : server.folders.get(itemId.substring(0, itemId.indexOf(':')));
            Item item = folder == null ? null : folder.items.get(itemId);
            ExchangeServer.Mime mime = item == null ? null
                    : item.mime == null ? eventAttachments(item) : new ExchangeServer.Mime(item.mimeText());
            int number = mime == null ? -1 : Integer.parseInt(value.substring(value.lastIndexOf('/') + 1));
            if (number < 0 || number >= mime.attachments.size()) {
                error(out, "GetAttachment", "ErrorItemNotFound", "The specified object was not found in the store.");
                continue;
            }
            message(out, "GetAttachment", "<m:Attachments>" + attachment(item, mime, number, true) + "</m:Attachments>");
        }
    }

    /**
     * A calendar item's file attachments as a message's: the AirSyncBase Attachments of its ApplicationData, each with
     * its DisplayName, ContentType (else application/octet-stream) and content (ItemOperations Data, as a fetch gives it).
     */
    private static ExchangeServer.Mime eventAttachments(Item item) {
        ExchangeServer.Mime files = new ExchangeServer.Mime("");
        for (Node a : item.data == null || item.data.child(1102) == null ? List.<Node>of() : item.data.child(1102).all(1103)) {
            files.attachmentNames.add(a.value(1104));
            files.attachmentTypes.add(a.value(1111) == null ? "application/octet-stream" : a.value(1111));
            files.attachments.add(a.child(1292).bytes());
        }
        return files;
    }

    /** The attachment of the message (or calendar item) as EWS lists it (with its content when asked). */
    private static String attachment(Item item, ExchangeServer.Mime mime, int number, boolean content) {
        String type = mime.attachmentTypes.get(number);
        String element = type.equals("message/rfc822") ? "ItemAttachment" : "FileAttachment";
        byte[] bytes = mime.attachments.get(number);
        String base64 = java.util.Base64.getEncoder().encodeToString(bytes);
        // An attached message is named by its subject
        String subject = element.equals("ItemAttachment")
                ? new ExchangeServer.Mime(new String(bytes, StandardCharsets.UTF_8)).header("Subject") : null;
        return "<t:" + element + "><t:AttachmentId Id=\"" + item.id + "/" + number + "\"/><t:Name>"
                + escape(subject != null ? subject : mime.attachmentNames.get(number)) + "</t:Name><t:ContentType>" + escape(type)
                + "</t:ContentType><t:Size>" + bytes.length + "</t:Size><t:IsInline>false</t:IsInline>" + (!content ? ""
                : element.equals("FileAttachment") ? "<t:Content>" + base64 + "</t:Content>"
                : "<t:Message><t:MimeContent CharacterSet=\"UTF-8\">" + base64 + "</t:MimeContent></t:Message>")
                + "</t:" + element + ">";
    }

    /**
     * The client's answers to meeting requests (AcceptItem, TentativelyAcceptItem, DeclineItem, each naming its
     * request): the request leaves its folder and the meeting's earlier item (same UID) the calendar; an accepted or
     * tentatively accepted meeting goes in the calendar, with the answer as its response type (ActiveSync's 3, 2).
     */
    private void meetingResponse(Element request, StringBuilder out) {
        for (Element e : children(child(request, "Items"))) {
            Element id = child(e, "ReferenceItemId");
            Folder folder = folderOf(id);
            Item item = folder == null ? null : folder.items.remove(id.getAttribute("Id"));
            if (item == null || item.mime == null || !isMeetingRequest(item)) {
                error(out, "CreateItem", "ErrorItemNotFound", "The specified object was not found in the store.");
                continue;
            }
            String ical = item.mimeText();
            ExchangeServer.Mime mime = new ExchangeServer.Mime(ical);
            String uid = icalValue(ical, "UID", item.id);
            Folder calendar = server.folderOfType(8);
            calendar.items.values().removeIf(meeting -> uid.equals(meeting.data.value(296)));
            if (!e.getLocalName().equals("DeclineItem")) {
                Node d = new Node(29);
                d.add(294, icalValue(ical, "SUMMARY", mime.header("Subject") == null ? "" : mime.header("Subject")));
                for (Object[] field : new Object[][] {{295, "DTSTART"}, {274, "DTEND"}, {279, "LOCATION"}}) {
                    if (icalValue(ical, (String) field[1], null) != null) {
                        d.add((Integer) field[0], icalValue(ical, (String) field[1], null));
                    }
                }
                d.add(296, uid);
                d.add(281, organizer(ical, mime).replaceAll(".*<|>.*", ""));
                d.add(310, e.getLocalName().equals("AcceptItem") ? "3" : "2");
                server.newItem(calendar).data = d;
            }
            message(out, "CreateItem", "<m:Items/>");
        }
        server.notifyAll();
    }

    /**
     * Sets the fields the client changed: a message's read state, its flag (PidTagFlagStatus, 0x1090: 2 flagged) and
     * its sender (From), a note's subject and text (in its MIME), another item's fields as itemData reads them; a
     * contact's or task's field the client deleted goes.
     */
    private void updateItem(Element request, StringBuilder out) {
        for (Element change : children(child(request, "ItemChanges"))) {
            Folder folder = folderOf(child(change, "ItemId"));
            Item item = folder == null ? null : folder.items.get(child(change, "ItemId").getAttribute("Id"));
            if (item == null) {
                error(out, "UpdateItem", "ErrorItemNotFound", "The specified object was not found in the store.");
                continue;
            }
            for (Element set : children(child(change, "Updates"))) {
                List<Element> parts = children(set);
                Element value = set.getLocalName().equals("SetItemField") ? firstChild(parts.get(parts.size() - 1)) : null;
                if (set.getLocalName().equals("DeleteItemField") && item.data != null && !parts.isEmpty()) {
                    Integer tag = fieldTag(folder, parts.get(0));
                    item.data.children.removeIf(n -> tag != null && n.tag == tag);
                }
                if (value == null) {
                    continue;
                }
                if (value.getLocalName().equals("IsRead")) {
                    item.read = Boolean.parseBoolean(text(value));
                } else if (value.getLocalName().equals("ExtendedProperty")) {
                    item.flagged = "2".equals(text(child(value, "Value")));
                } else if (item.mime != null && value.getLocalName().equals("From")) {
                    // A message's sender: its From header
                    String[] headBody = item.mimeText().split("\r?\n\r?\n", 2);
                    item.mime = ("From: " + address(value) + "\r\n" + headBody[0].replaceAll("(?im)^From:.*(\r?\n|$)", "")
                            .trim() + "\r\n\r\n" + (headBody.length > 1 ? headBody[1] : "")).getBytes(StandardCharsets.UTF_8);
                } else if (item.mime != null && value.getLocalName().matches("Subject|Body")) {
                    String message = item.mimeText();
                    item.mime = (value.getLocalName().equals("Subject") ? message.replaceFirst("(?m)^Subject:.*$",
                            Matcher.quoteReplacement("Subject: " + text(value))) : ExchangeServer.Mime.replaceBody(message,
                            new ExchangeServer.Mime(message).textPart, text(value))).getBytes(StandardCharsets.UTF_8);
                } else if (item.data != null) {
                    Node d = itemData((Element) value.getParentNode());
                    for (Node field : d.children) {
                        item.data.children.removeIf(n -> n.tag == field.tag);
                        item.data.add(field);
                    }
                }
            }
            item.version++;
            String element = item.mime != null ? "Message" : itemElement(folder);
            message(out, "UpdateItem", "<m:Items><t:" + element + ">" + itemId(item) + "</t:" + element + "></m:Items>"
                    + "<m:ConflictResults><t:Count>0</t:Count></m:ConflictResults>");
        }
        server.notifyAll();
    }

    /** Deletes the items, or (MoveToDeletedItems, SoftDelete) moves them to Deleted Items. */
    private void deleteItem(Element request, StringBuilder out) {
        boolean hard = "HardDelete".equals(request.getAttribute("DeleteType"));
        for (Element id : children(child(request, "ItemIds"))) {
            Folder folder = folderOf(id);
            Item item = folder == null ? null : folder.items.remove(id.getAttribute("Id"));
            if (item == null) {
                error(out, "DeleteItem", "ErrorItemNotFound", "The specified object was not found in the store.");
                continue;
            }
            if (!hard && folder.type != 4) {
                moveTo(item, server.folderOfType(4));
            }
            message(out, "DeleteItem", null);
        }
        server.notifyAll();
    }

    private void moveItem(Element request, StringBuilder out) {
        Folder to = folder(firstChild(child(request, "ToFolderId")));
        for (Element id : children(child(request, "ItemIds"))) {
            Folder folder = folderOf(id);
            Item item = folder == null || to == null ? null : folder.items.remove(id.getAttribute("Id"));
            if (item == null) {
                error(out, "MoveItem", "ErrorItemNotFound", "The specified object was not found in the store.");
                continue;
            }
            Item moved = moveTo(item, to);
            String element = moved.mime != null ? "Message" : itemElement(to);
            message(out, "MoveItem", "<m:Items><t:" + element + ">" + itemId(moved) + "</t:" + element + "></m:Items>");
        }
        server.notifyAll();
    }

    /** The item under a new id in the folder (the old one has left its folder). */
    private Item moveTo(Item item, Folder to) {
        Item moved = server.newItem(to);
        moved.mime = item.mime;
        moved.data = item.data;
        moved.read = item.read;
        moved.flagged = item.flagged;
        return moved;
    }

    /** The folder of an item id (ids are the folder's id, a colon, a number). */
    private Folder folderOf(Element itemId) {
        String value = itemId == null ? "" : itemId.getAttribute("Id");
        return value.indexOf(':') < 0 ? null : server.folders.get(value.substring(0, value.indexOf(':')));
    }

    /** A message as the client wrote it (its own MIME, else its fields), as RFC 822. */
    private static byte[] mime(Element message) {
        Element content = child(message, "MimeContent");
        if (content != null) {
            return java.util.Base64.getMimeDecoder().decode(text(content));
        }
        StringBuilder m = new StringBuilder();
        Element from = child(message, "From");
        if (from != null) {
            m.append("From: ").append(address(from)).append("\r\n");
        }
        for (String[] field : new String[][] {{"To", "ToRecipients"}, {"Cc", "CcRecipients"}}) {
            Element list = child(message, field[1]);
            if (list != null) {
                List<String> addresses = new ArrayList<>();
                for (Element mailbox : children(list)) {
                    addresses.add(address(mailbox));
                }
                m.append(field[0]).append(": ").append(String.join(", ", addresses)).append("\r\n");
            }
        }
        Element body = child(message, "Body");
        m.append("Subject: ").append(text(child(message, "Subject"))).append("\r\nDate: ")
                .append(java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(java.time.ZonedDateTime.now()))
                .append("\r\nContent-Type: text/").append(body != null && "HTML".equals(body.getAttribute("BodyType")) ? "html" : "plain")
                .append("; charset=utf-8\r\n\r\n").append(body == null ? "" : body.getTextContent());
        return m.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A Mailbox (or the element holding one) as "Name <address>". */
    private static String address(Element mailbox) {
        String email = text(child(mailbox, "EmailAddress"));
        String name = text(child(mailbox, "Name"));
        return name.isEmpty() ? email : "\"" + name + "\" <" + email + ">";
    }

    /** A calendar item as the ActiveSync ApplicationData the server keeps (code page 4: Calendar). */
    private static Node calendarData(Element item) {
        Node d = new Node(29);
        String[][] fields = {{"Subject", "294"}, {"Start", "295"}, {"End", "274"}, {"Location", "279"}, {"UID", "296"}};
        for (String[] field : fields) {
            String value = text(child(item, field[0]));
            if (!value.isEmpty()) {
                d.add(Integer.parseInt(field[1]), field[0].equals("Start") || field[0].equals("End") ? compactDate(value) : value);
            }
        }
        if (child(item, "IsAllDayEvent") != null) {
            d.add(262, "true".equals(text(child(item, "IsAllDayEvent"))) ? "1" : "0");
        }
        Element body = child(item, "Body");
        if (body != null) {
            Node b = d.add(1098);
            b.add(1094, "HTML".equals(body.getAttribute("BodyType")) ? "2" : "1");
            b.add(1099, body.getTextContent());
        }
        return d;
    }

    /** An item other than a message as the server keeps it: a contact's, a task's or a calendar item's fields. */
    private static Node itemData(Element item) {
        switch (item.getLocalName()) {
            case "Contact": return contactData(item);
            case "Task": return taskData(item);
            default: return calendarData(item);
        }
    }

    /** The body of an item the client wrote as AirSyncBase Body (its type and data), when it has one. */
    private static void putBody(Node d, Element item) {
        Element body = child(item, "Body");
        if (body != null) {
            Node b = d.add(1098);
            b.add(1094, "HTML".equals(body.getAttribute("BodyType")) ? "2" : "1");
            b.add(1099, body.getTextContent());
        }
    }

    /**
     * A contact as the ActiveSync ApplicationData the server keeps (code page 1: Contacts), read with the tables
     * contactItem writes it by: its name and detail elements, the entries of its EmailAddresses, PhoneNumbers and
     * PhysicalAddresses, its dates, children and body.
     */
    private static Node contactData(Element contact) {
        Node d = new Node(29);
        for (Element e : children(contact)) {
            String name = e.getLocalName();
            if (name.equals("EmailAddresses") || name.equals("PhoneNumbers") || name.equals("PhysicalAddresses")) {
                for (Element entry : children(e)) {
                    for (Element part : name.equals("PhysicalAddresses") ? children(entry) : List.of(entry)) {
                        Integer tag = contactTag(part.getLocalName(), entry.getAttribute("Key"));
                        if (tag != null && !text(part).isEmpty()) {
                            d.add(tag, text(part));
                        }
                    }
                }
            } else if (name.equals("Children")) {
                Node list = d.add(87);
                for (Element string : children(e)) {
                    list.add(88, text(string));
                }
            } else if (contactTag(name, null) != null && !text(e).isEmpty()) {
                d.add(contactTag(name, null), name.equals("Birthday") || name.equals("WeddingAnniversary")
                        ? activeSyncDate(text(e)) : text(e));
            }
        }
        putBody(d, contact);
        return d;
    }

    /**
     * The Contacts tag of a contact's field: an element by its name, a dictionary entry by its key, a part of a
     * physical address by its name and the address's key; null for a field the server does not keep.
     */
    private static Integer contactTag(String name, String key) {
        int part = List.of("Street", "City", "State", "CountryOrRegion", "PostalCode").indexOf(name);
        for (Object[] a : CONTACT_ADDRESSES) {
            if (part >= 0 && a[0].equals(key)) {
                return (Integer) a[part + 1];
            }
        }
        for (Object[][] table : new Object[][][] {CONTACT_NAMES, CONTACT_DETAILS, CONTACT_EMAILS, CONTACT_PHONES,
                {{72, "Birthday"}, {69, "WeddingAnniversary"}, {87, "Children"}}}) {
            for (Object[] field : table) {
                if (field[1].equals(key == null || key.isEmpty() ? name : key)) {
                    return (Integer) field[0];
                }
            }
        }
        return null;
    }

    /** Tasks tags (code page 9) and the EWS Task elements they stand for, as taskItem writes them. */
    private static final Object[][] TASK_FIELDS = {{608, "Subject"}, {605, "Sensitivity"}, {590, "Importance"},
            {604, "ReminderDueBy"}, {603, "ReminderIsSet"}, {587, "CompleteDate"}, {589, "DueDate"}, {607, "StartDate"},
            {586, "Status"}};

    /** A task as the ActiveSync ApplicationData the server keeps (code page 9: Tasks), as taskItem reads it back. */
    private static Node taskData(Element task) {
        Node d = new Node(29);
        for (Element e : children(task)) {
            Integer tag = taskTag(e.getLocalName());
            String value = text(e);
            if (tag == null || value.isEmpty()) {
                continue;
            }
            switch (e.getLocalName()) {
                case "Subject": d.add(tag, value); break;
                case "Sensitivity": d.add(tag, String.valueOf(List.of("Normal", "Personal", "Private", "Confidential").indexOf(value))); break;
                case "Importance": d.add(tag, String.valueOf(List.of("Low", "Normal", "High").indexOf(value))); break;
                case "ReminderIsSet": d.add(tag, "true".equals(value) ? "1" : "0"); break;
                case "Status": d.add(tag, "Completed".equals(value) ? "1" : "0"); break;
                default: d.add(tag, activeSyncDate(value));
            }
        }
        putBody(d, task);
        return d;
    }

    private static Integer taskTag(String name) {
        for (Object[] field : TASK_FIELDS) {
            if (field[1].equals(name)) {
                return (Integer) field[0];
            }
        }
        return null;
    }

    /**
     * The tag of the field a DeleteItemField names (FieldURI, or IndexedFieldURI with its FieldIndex) in a contact or
     * task (the Body: AirSyncBase's); null for any other.
     */
    private static Integer fieldTag(Folder folder, Element uri) {
        String field = uri.getAttribute("FieldURI");
        String name = field.substring(field.lastIndexOf(':') + 1);
        switch (folder.itemClass()) {
            case "Contacts": return name.equals("Body") ? Integer.valueOf(1098) : contactTag(name, uri.getAttribute("FieldIndex"));
            case "Tasks": return name.equals("Body") ? Integer.valueOf(1098) : taskTag(name);
            default: return null;
        }
    }

    /** An xs:dateTime as ActiveSync's UTC time (2026-12-15T10:00:00.000Z). */
    private static String activeSyncDate(String iso) {
        return java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(java.time.ZoneOffset.UTC)
                .format(java.time.OffsetDateTime.parse(iso.endsWith("Z") || iso.matches(".*[+-]\\d\\d:\\d\\d$") ? iso : iso + "Z"));
    }

    /** An xs:dateTime as ActiveSync's compact UTC time (20261215T100000Z). */
    private static String compactDate(String iso) {
        return java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(java.time.ZoneOffset.UTC)
                .format(java.time.OffsetDateTime.parse(iso.endsWith("Z") || iso.matches(".*[+-]\\d\\d:\\d\\d$") ? iso : iso + "Z"));
    }

    // ---- Availability ----

    /**
     * The merged free/busy of each mailbox asked for over the time window, a digit per half hour as the ActiveSync
     * side's ResolveRecipients gives it (the window's times are local to the request's time zone, read by its Bias);
     * an address other than this mailbox's is not found.
     */
    private void userAvailability(Element request, StringBuilder out) {
        int bias = Integer.parseInt(text(child(child(request, "TimeZone"), "Bias")));
        Element window = child(request, "TimeWindow");
        String start = utcTime(text(child(window, "StartTime")), bias);
        String end = utcTime(text(child(window, "EndTime")), bias);
        out.append("<m:FreeBusyResponseArray>");
        for (Element data : children(child(request, "MailboxDataArray"))) {
            String address = text(child(data, "Address"));
            out.append("<m:FreeBusyResponse>");
            if (address.equalsIgnoreCase(server.email)) {
                out.append("<m:ResponseMessage ResponseClass=\"Success\"><m:ResponseCode>NoError</m:ResponseCode>"
                        + "</m:ResponseMessage><m:FreeBusyView><t:FreeBusyViewType>FreeBusyMerged</t:FreeBusyViewType>"
                        + "<t:MergedFreeBusy>").append(server.mergedFreeBusy(start, end))
                        .append("</t:MergedFreeBusy></m:FreeBusyView>");
            } else {
                out.append("<m:ResponseMessage ResponseClass=\"Error\"><m:MessageText>No mailbox with the address "
                        + escape(address) + "</m:MessageText><m:ResponseCode>ErrorMailRecipientNotFound</m:ResponseCode>"
                        + "<m:DescriptiveLinkKey>0</m:DescriptiveLinkKey></m:ResponseMessage>");
            }
            out.append("</m:FreeBusyResponse>");
        }
        out.append("</m:FreeBusyResponseArray>");
    }

    /** A local xs:dateTime as UTC (the time zone's Bias added, in minutes), in the form mergedFreeBusy reads. */
    private static String utcTime(String local, int bias) {
        return java.time.LocalDateTime.parse(local).plusMinutes(bias)
                .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
    }

    // ---- Out of office and directory ----

    /** EWS's OofState by the ActiveSync OofState the server keeps (0 off, 1 on, 2 for a time). */
    private static final List<String> OOF_STATES = List.of("Disabled", "Enabled", "Scheduled");

    /**
     * The mailbox's out-of-office settings, from those the ActiveSync side keeps (server.oof): its state, the time it
     * holds for (a day from the hour of the first asking until one is set), the internal reply, and the external one
     * with its audience (All when the reply to unknown senders is on, Known when the one to known senders is).
     */
    private void userOofSettings(StringBuilder out) {
        Map<String, String> oof = server.oof;
        Instant hour = Instant.now().truncatedTo(ChronoUnit.HOURS);
        oof.putIfAbsent("start", hour.toString());
        oof.putIfAbsent("end", hour.plus(1, ChronoUnit.DAYS).toString());
        String audience = "1".equals(oof.get("unknown.enabled")) ? "All"
                : "1".equals(oof.get("known.enabled")) ? "Known" : "None";
        String external = oof.getOrDefault(audience.equals("All") ? "unknown" : "known", oof.getOrDefault("unknown", ""));
        out.append("<m:ResponseMessage ResponseClass=\"Success\"><m:ResponseCode>NoError</m:ResponseCode></m:ResponseMessage>"
                + "<t:OofSettings><t:OofState>").append(OOF_STATES.get(Integer.parseInt(oof.get("state"))))
                .append("</t:OofState><t:ExternalAudience>").append(audience)
                .append("</t:ExternalAudience><t:Duration><t:StartTime>")
                .append(oof.get("start")).append("</t:StartTime><t:EndTime>").append(oof.get("end"))
                .append("</t:EndTime></t:Duration><t:InternalReply><t:Message>").append(escape(oof.getOrDefault("internal", "")))
                .append("</t:Message></t:InternalReply><t:ExternalReply><t:Message>").append(escape(external))
                .append("</t:Message></t:ExternalReply></t:OofSettings><m:AllowExternalOof>All</m:AllowExternalOof>");
    }

    /**
     * Keeps the client's out-of-office settings as the ActiveSync side does: the state, the time (sent with Scheduled),
     * the internal reply, and the external reply for known senders, and for unknown ones too when the audience is All.
     */
    private void setUserOofSettings(Element request, StringBuilder out) {
        Element settings = child(request, "UserOofSettings");
        Map<String, String> oof = server.oof;
        oof.put("state", String.valueOf(OOF_STATES.indexOf(text(child(settings, "OofState")))));
        if (child(settings, "Duration") != null) {
            oof.put("start", text(child(settings, "StartTime")));
            oof.put("end", text(child(settings, "EndTime")));
        }
        String audience = text(child(settings, "ExternalAudience"));
        oof.put("internal", text(child(child(settings, "InternalReply"), "Message")));
        oof.put("internal.enabled", "1");
        for (String senders : new String[] {"known", "unknown"}) {
            oof.put(senders, text(child(child(settings, "ExternalReply"), "Message")));
            oof.put(senders + ".enabled", audience.equals("All") || audience.equals("Known") && senders.equals("known") ? "1" : "0");
        }
        out.append("<m:ResponseMessage ResponseClass=\"Success\"><m:ResponseCode>NoError</m:ResponseCode></m:ResponseMessage>");
    }

    /**
     * Resolves a name against the server's directory, the one mailbox ResolveRecipients answers from, as ambiguous name
     * resolution does: a word of its name or its address starts with the name (ignoring case); with
     * ReturnFullContactData its directory contact too. None found is the error ErrorNameResolutionNoResults.
     */
    private void resolveNames(Element request, StringBuilder out) {
        String name = text(child(request, "UnresolvedEntry")).toLowerCase(java.util.Locale.ROOT);
        if (name.isEmpty() || !(" " + server.user.toLowerCase(java.util.Locale.ROOT)).contains(" " + name)
                && !server.email.toLowerCase(java.util.Locale.ROOT).startsWith(name)) {
            error(out, "ResolveNames", "ErrorNameResolutionNoResults", "No results were found.");
            return;
        }
        StringBuilder x = new StringBuilder("<m:ResolutionSet TotalItemsInView=\"1\" IncludesLastItemInRange=\"true\">");
        x.append("<t:Resolution><t:Mailbox><t:Name>").append(escape(server.user)).append("</t:Name><t:EmailAddress>")
                .append(escape(server.email)).append("</t:EmailAddress><t:RoutingType>SMTP</t:RoutingType>"
                + "<t:MailboxType>Mailbox</t:MailboxType></t:Mailbox>");
        if ("true".equals(request.getAttribute("ReturnFullContactData"))) {
            x.append("<t:Contact><t:DisplayName>").append(escape(server.user)).append("</t:DisplayName><t:EmailAddresses>"
                    + "<t:Entry Key=\"EmailAddress1\">SMTP:").append(escape(server.email)).append("</t:Entry></t:EmailAddresses>"
                    + "<t:ContactSource>ActiveDirectory</t:ContactSource></t:Contact>");
        }
        message(out, "ResolveNames", x.append("</t:Resolution></m:ResolutionSet>").toString());
    }

    // ---- XML ----

    private static Element firstChild(Element e) {
        for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static Element child(Element e, String localName) {
        NodeList found = e.getElementsByTagNameNS("*", localName);
        return found.getLength() == 0 ? null : (Element) found.item(0);
    }

    private static String text(Element e) {
        return e == null ? "" : e.getTextContent().trim();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
