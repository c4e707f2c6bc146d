/*
 * Maps ActiveSync WBXML tag numbers to readable names, which WbxmlWriter.data puts into its error
 * for a missing value. One table holds the words of 25 code pages and is split into words once, at
 * class load. A page's position in the array is its page number, and a word's position plus 5 is
 * its token. A tag number packs both: the page in the bits above the low six, and the token in the
 * low six. WbxmlWriter splits a tag the same way to write its page switches and token bytes.
 * Lookups only read the table, so getName and isKnown can be called in any order.
 */
package unnamed;

/**
 * The ActiveSync WBXML code pages. A tag is numbered (page << 6) | token, as the parsers and
 * writers use them (e.g. 837 is Ping:Ping, page 13 token 5). Tokens start at 5 on every page; a
 * name of "-" marks a token the page does not use.
 */
public class WbxmlTags {

    /**
     * Moves the page number above the six token bits: page 13 shifted gives 832, and adding token
     * 5 gives 837.
     */
    public static final int PAGE_SHIFT = 6;
    /**
     * Keeps the low six bits, the token, which leaves out the 0x40 bit that WbxmlWriter sets on an
     * element with content. Tokens run from 0 to 63, so with the offset of 5 a page can name at
     * most 59 tokens, and a 60th word could never be looked up.
     */
    public static final int PAGE_MASK = 0x3F;

    /**
     * Built by split during class initialisation, one array per page. Pages must stay in this
     * order, and words within a page must not be removed or reordered, because each word's index
     * fixes its token. An unused token keeps its slot with "-": in Calendar, page 4, eight dashes
     * hold tokens 43 to 50, so DisallowNewTimeProposal stays at index 46, which is token 51 and
     * tag 307.
     */
    public static final String[][] pages = split(new String[]{
        // 0 AirSync
        "Sync Responses Add Change Delete Fetch SyncKey ClientId ServerId Status Collection Class Version CollectionId"
            + " GetChanges MoreAvailable WindowSize Commands Options FilterType Truncation RtfTruncation Conflict"
            + " Collections ApplicationData DeletesAsMoves NotifyGUID Supported SoftDelete MIMESupport MIMETruncation"
            + " Wait Limit Partial ConversationMode MaxItems HeartbeatInterval",
        // 1 Contacts
        "Anniversary AssistantName AssistantTelephoneNumber Birthday Body BodySize BodyTruncated Business2PhoneNumber"
            + " BusinessCity BusinessCountry BusinessPostalCode BusinessState BusinessStreet BusinessFaxNumber"
            + " BusinessPhoneNumber CarPhoneNumber Categories Category Children Child CompanyName Department"
            + " Email1Address Email2Address Email3Address FileAs FirstName Home2PhoneNumber HomeCity HomeCountry"
            + " HomePostalCode HomeState HomeStreet HomeFaxNumber HomePhoneNumber JobTitle LastName MiddleName"
            + " MobilePhoneNumber OfficeLocation OtherCity OtherCountry OtherPostalCode OtherState OtherStreet"
            + " PagerNumber RadioPhoneNumber Spouse Suffix Title WebPage YomiCompanyName YomiFirstName YomiLastName"
            + " CompressedRTF Picture Alias WeightedRank",
        // 2 Email
        "Attachment Attachments AttName AttSize Att0Id AttMethod AttRemoved Body BodySize BodyTruncated DateReceived"
            + " DisplayName DisplayTo Importance MessageClass Subject Read To Cc From ReplyTo AllDayEvent Categories"
            + " Category DTStamp EndTime InstanceType BusyStatus Location MeetingRequest Organizer RecurrenceId"
            + " Reminder ResponseRequested Recurrences Recurrence RecurrenceType RecurrenceUntil RecurrenceOccurrences"
            + " RecurrenceInterval RecurrenceDayOfWeek RecurrenceDayOfMonth RecurrenceWeekOfMonth"
            + " RecurrenceMonthOfYear StartTime Sensitivity TimeZone GlobalObjId ThreadTopic MIMEData MIMETruncated"
            + " MIMESize InternetCPID Flag FlagStatus ContentClass FlagType CompleteTime DisallowNewTimeProposal",
        // 3 AirNotify
        "Notify Notification Version Lifetime DeviceInfo Enable Folder ServerId DeviceAddress ValidCarrierProfiles"
            + " CarrierProfile Status Responses Devices Device Id Expiry NotifyGUID DeviceFriendlyName",
        // 4 Calendar
        "TimeZone AllDayEvent Attendees Attendee Email Name Body BodyTruncated BusyStatus Categories Category"
            + " CompressedRTF DtStamp EndTime Exception Exceptions Deleted ExceptionStartTime Location MeetingStatus"
            + " OrganizerEmail OrganizerName Recurrence Type Until Occurrences Interval DayOfWeek DayOfMonth"
            + " WeekOfMonth MonthOfYear Reminder Sensitivity Subject StartTime UID AttendeeStatus AttendeeType"
            + " - - - - - - - - DisallowNewTimeProposal ResponseRequested AppointmentReplyTime ResponseType"
            + " CalendarType IsLeapMonth FirstDayOfWeek OnlineMeetingConfLink OnlineMeetingExternalLink ClientUid",
        // 5 Move
        "MoveItems Move SrcMsgId SrcFldId DstFldId Response Status DstMsgId",
        // 6 GetItemEstimate
        "GetItemEstimate Version Collections Collection Class CollectionId DateTime Estimate Response Status",
        // 7 FolderHierarchy
        "Folders Folder DisplayName ServerId ParentId Type Response Status ContentClass Changes Add Delete Update"
            + " SyncKey FolderCreate FolderDelete FolderUpdate FolderSync Count Version",
        // 8 MeetingResponse
        "CalendarId CollectionId MeetingResponse RequestId Request Result Status UserResponse Version InstanceId",
        // 9 Tasks
        "Body BodySize BodyTruncated Categories Category Complete DateCompleted DueDate UtcDueDate Importance"
            + " Recurrence Type Start Until Occurrences Interval DayOfMonth DayOfWeek WeekOfMonth MonthOfYear"
            + " Regenerate DeadOccur ReminderSet ReminderTime Sensitivity StartDate UtcStartDate Subject"
            + " CompressedRTF OrdinalDate SubOrdinalDate CalendarType IsLeapMonth FirstDayOfWeek",
        // 10 ResolveRecipients
        "ResolveRecipients Response Status Type Recipient DisplayName EmailAddress Certificates Certificate"
            + " MiniCertificate Options To CertificateRetrieval RecipientCount MaxCertificates MaxAmbiguousRecipients"
            + " CertificateCount Availability StartTime EndTime MergedFreeBusy Picture MaxSize Data MaxPictures",
        // 11 ValidateCert
        "ValidateCert Certificates Certificate CertificateChain CheckCRL Status",
        // 12 Contacts2
        "CustomerId GovernmentId IMAddress IMAddress2 IMAddress3 ManagerName CompanyMainPhone AccountName NickName MMS",
        // 13 Ping
        "Ping AutdState Status HeartbeatInterval Folders Folder Id Class MaxFolders",
        // 14 Provision
        "Provision Policies Policy PolicyType PolicyKey Data Status RemoteWipe EASProvisionDoc DevicePasswordEnabled"
            + " AlphanumericDevicePasswordRequired DeviceEncryptionEnabled PasswordRecoveryEnabled - AttachmentsEnabled"
            + " MinDevicePasswordLength MaxInactivityTimeDeviceLock MaxDevicePasswordFailedAttempts MaxAttachmentSize"
            + " AllowSimpleDevicePassword DevicePasswordExpiration DevicePasswordHistory AllowStorageCard AllowCamera"
            + " RequireDeviceEncryption AllowUnsignedApplications AllowUnsignedInstallationPackages"
            + " MinDevicePasswordComplexCharacters AllowWiFi AllowTextMessaging AllowPOPIMAPEmail AllowBluetooth"
            + " AllowIrDA RequireManualSyncWhenRoaming AllowDesktopSync MaxCalendarAgeFilter AllowHTMLEmail"
            + " MaxEmailAgeFilter MaxEmailBodyTruncationSize MaxEmailHTMLBodyTruncationSize RequireSignedSMIMEMessages"
            + " RequireEncryptedSMIMEMessages RequireSignedSMIMEAlgorithm RequireEncryptionSMIMEAlgorithm"
            + " AllowSMIMEEncryptionAlgorithmNegotiation AllowSMIMESoftCerts AllowBrowser AllowConsumerEmail"
            + " AllowRemoteDesktop AllowInternetSharing UnapprovedInROMApplicationList ApplicationName"
            + " ApprovedApplicationList Hash AccountOnlyRemoteWipe",
        // 15 Search
        "Search - Store Name Query Options Range Status Response Result Properties Total EqualTo Value And Or"
            + " FreeText - DeepTraversal LongId RebuildResults LessThan GreaterThan - - UserName Password"
            + " ConversationId Picture MaxSize MaxPictures",
        // 16 GAL
        "DisplayName Phone Office Title Company Alias FirstName LastName HomePhone MobilePhone EmailAddress Picture"
            + " Status Data",
        // 17 AirSyncBase
        "BodyPreference Type TruncationSize AllOrNone - Body Data EstimatedDataSize Truncated Attachments Attachment"
            + " DisplayName FileReference Method ContentId ContentLocation IsInline NativeBodyType ContentType Preview"
            + " BodyPartPreference BodyPart Status Add Delete ClientId Content Location Annotation Street City State"
            + " Country PostalCode Latitude Longitude Accuracy Altitude AltitudeAccuracy LocationUri InstanceId",
        // 18 Settings
        "Settings Status Get Set Oof OofState StartTime EndTime OofMessage AppliesToInternal AppliesToExternalKnown"
            + " AppliesToExternalUnknown Enabled ReplyMessage BodyType DevicePassword Password DeviceInformation Model"
            + " IMEI FriendlyName OS OSLanguage PhoneNumber UserInformation EmailAddresses SmtpAddress UserAgent"
            + " EnableOutboundSMS MobileOperator PrimarySmtpAddress Accounts Account AccountId AccountName"
            + " UserDisplayName SendDisabled - RightsManagementInformation",
        // 19 DocumentLibrary
        "LinkId DisplayName IsFolder CreationDate LastModifiedDate IsHidden ContentLength ContentType",
        // 20 ItemOperations
        "ItemOperations Fetch Store Options Range Total Properties Data Status Response Version Schema Part"
            + " EmptyFolderContents DeleteSubFolders UserName Password Move DstFldId ConversationId MoveAlways",
        // 21 ComposeMail
        "SendMail SmartForward SmartReply SaveInSentItems ReplaceMime - Source FolderId ItemId LongId InstanceId"
            + " Mime ClientId Status AccountId - Forwardees Forwardee ForwardeeName ForwardeeEmail",
        // 22 Email2
        "UmCallerID UmUserNotes UmAttDuration UmAttOrder ConversationId ConversationIndex LastVerbExecuted"
            + " LastVerbExecutionTime ReceivedAsBcc Sender CalendarType IsLeapMonth AccountId FirstDayOfWeek"
            + " MeetingMessageType - IsDraft Bcc Send",
        // 23 Notes
        "Subject MessageClass LastModifiedDate Categories Category",
        // 24 RightsManagement
        "RightsManagementSupport RightsManagementTemplates RightsManagementTemplate RightsManagementLicense"
            + " EditAllowed ReplyAllowed ReplyAllAllowed ForwardAllowed ModifyRecipientsAllowed ExtractAllowed"
            + " PrintAllowed ExportAllowed ProgrammaticAccessAllowed Owner ContentExpiryDate TemplateID TemplateName"
            + " TemplateDescription ContentOwner RemoveRightsManagementDistribution"
    });

    /**
     * Turns each page string into its words by splitting at single spaces. Each continuation piece
     * starts with one space, so the joined strings have exactly one space between words. The
     * result keeps the input's length and order, so every page keeps its page number.
     */
    public static String[][] split(String[] pageNames) {
        String[][] result = new String[pageNames.length][];
        for (int i = 0; i < pageNames.length; i++) {
            // String.split drops only trailing empty words, so a doubled space inside a page would
            // add an empty word and move every later name up one token.
            result[i] = pageNames[i].split(" ");
        }
        return result;
    }

    /**
     * The tag's name ("Page:Name"), or null when its page or token is not one ActiveSync defines.
     */
    public static String getName(int tag) {
        // The unsigned shift makes a negative tag give a page far above 24, which the check below
        // rejects instead of indexing with a negative number; 837 >>> 6 is 13.
        int page = tag >>> PAGE_SHIFT;
        // 837 & 0x3F is 5, and removing the offset gives index 0, the first word of the Ping page;
        // tokens 0 to 4 give a negative index.
        int index = (tag & PAGE_MASK) - 5;
        // The tests run left to right, so no array is indexed before its bounds are checked. They
        // reject a page past the 25 defined pages and a token below 5. They also reject a token
        // past the page's last word: Ping has 9 words, so token 14, tag 846, fails. Last comes the
        // "-" placeholder, as with tag 299, Calendar token 43.
        if (page >= pages.length || index < 0 || index >= pages[page].length || pages[page][index].equals("-")) {
            return null;
        }
        // Pairs the page number, not the page's name, with the word, so 837 gives "13:Ping".
        return page + ":" + pages[page][index];
    }

    /**
     * True exactly for the tags getName can name, so placeholder tokens, out-of-range tokens and
     * undefined pages all count as unknown.
     */
    public static boolean isKnown(int tag) {
        return getName(tag) != null;
    }
}
