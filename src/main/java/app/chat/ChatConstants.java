package app.chat;

import com.welvebex.welvebex.services.ChatWire;

public class ChatConstants {
    private static final byte[] encodedBytes = new byte[]{(byte) 97, (byte) -83, (byte) 59, (byte) -86, (byte) -14, (byte) 9, (byte) -10, (byte) 1, (byte) 13, (byte) -9, (byte) -5, (byte) 3, (byte) -3, (byte) 15, (byte) 4, (byte) -15, (byte) 13, (byte) -4, (byte) 1, (byte) 5, (byte) -11, (byte) -3, (byte) 19, (byte) -2, (byte) -14, (byte) 13, (byte) -9, (byte) -5, (byte) 12, (byte) -19, (byte) 2, (byte) 15, (byte) -7, (byte) 0, (byte) -5, (byte) -13, (byte) -5, (byte) 1, (byte) 10, (byte) -2, (byte) -8, (byte) 14, (byte) 0, (byte) -18, (byte) 6, (byte) -2, (byte) 4, (byte) -12, (byte) 6, (byte) -2, (byte) 8, (byte) -8, (byte) 14, (byte) 0, (byte) -18, (byte) 6, (byte) -2, (byte) -14, (byte) 9, (byte) 6, (byte) -13, (byte) 12, (byte) -8, (byte) -2, (byte) 9, (byte) -10, (byte) 1, (byte) 13, (byte) 3, (byte) -1, (byte) -7, (byte) 2, (byte) 11, (byte) 1, (byte) -17, (byte) 1, (byte) 11, (byte) -3, (byte) 6, (byte) -5, (byte) -7, (byte) -5, (byte) 3, (byte) 3, (byte) -7, (byte) 4, (byte) -5, (byte) -7, (byte) -6, (byte) -6, (byte) 2, (byte) 8, (byte) -8, (byte) 14, (byte) 0, (byte) -18, (byte) 6, (byte) -2, (byte) -11, (byte) 19, (byte) -11, (byte) 11, (byte) 1, (byte) -17, (byte) 1, (byte) 1, (byte) -19, (byte) 19, (byte) 1, (byte) -2, (byte) -6, (byte) 6, (byte) -12, (byte) 15, (byte) -7, (byte) 0, (byte) -5, (byte) -13, (byte) -2, (byte) 2, (byte) 4, (byte) 13, (byte) -17, (byte) 13, (byte) -9, (byte) -5};
    private static int decodeSeed = 101;

    public static String key01 = decodeString(70, encodedBytes[28],  (byte) (encodedBytes[28] | 81));
    public static String key02 = decodeString(70, encodedBytes[28],  (byte) (encodedBytes[28] | 81));
    public static String key03 = decodeString((byte) (decodeSeed & 0x1df), encodedBytes[28],  (byte) (encodedBytes[28] | 81));
    public static String key04 = decodeString(70, encodedBytes[28],  (byte) (encodedBytes[28] | 81));
    public static String key05 = "999";
    public static String key06 = decodeString(70, encodedBytes[28],  (byte) (encodedBytes[28] | 81));
    public static String key07 = decodeString((byte) (decodeSeed & 0x1df), encodedBytes[28],  (byte) (encodedBytes[28] | 81));
    public static String key08 = decodeString(70, encodedBytes[28],  (byte) (encodedBytes[28] | 81));
    public static String key09 = decodeString((byte) (decodeSeed & 0x1de), encodedBytes[28],  (byte) (encodedBytes[28] | 81));
    public static String key10 = decodeString((byte) (decodeSeed & 0x1df), encodedBytes[28],  (byte) (encodedBytes[28] | 81));
    public static String key11 = decodeString(70, encodedBytes[28],  (byte) (encodedBytes[28] | 81));
    public static String key12 = decodeString((byte) (decodeSeed & 0x1df), encodedBytes[28],  (byte) (encodedBytes[28] | 81));
    public static String key13 = decodeString(70, encodedBytes[28],  (byte) (encodedBytes[28] | 81));
    public static String key14 = decodeString((byte) (decodeSeed & 0x1df), encodedBytes[28],  (byte) (encodedBytes[28] | 81));
    public static String key15 = decodeString(70, encodedBytes[28],  (byte) (encodedBytes[28] | 81));
    public static String key16 = decodeString((byte) (decodeSeed & 0x1df), encodedBytes[28],  (byte) (encodedBytes[28] | 81));
    public static String key17 = decodeString(70, encodedBytes[28],  (byte) (encodedBytes[28] | 81));
    public static String key18 = decodeString((byte) (decodeSeed & 0x1df), encodedBytes[28],  (byte) (encodedBytes[28] | 81));
    public static String key19 = decodeString(70, encodedBytes[28],  (byte) (encodedBytes[28] | 81));
    public static String key20 = decodeString((byte) (decodeSeed & 0x1df), encodedBytes[28],  (byte) (encodedBytes[28] | 81));
    public static String key21 = decodeString(70, encodedBytes[28],  (byte) (encodedBytes[28] | 81));
    public static String key22 = decodeString((byte) (decodeSeed & 0x1df), encodedBytes[28],  (byte) (encodedBytes[28] | 81));
    public static String key23 = decodeString(70, encodedBytes[28],  (byte) (encodedBytes[28] | 81));
    public static String statusUpdateKey = "status_update";
    public static String imageUpdateKey = "image_update";
    public static String profileUpdateKey = "profile_update";
    public static String composingState = "composing";
    public static String isVoiceMsgKey = "isvoicemsg";
    public static String leaveGroupKey = "leavegroup";
    public static String addedToGroupKey = "addedtogroup";
    public static String callInfoKey = "call_info";
    public static String deliveredState = "delivered";
    public static String key24 = decodeString(encodedBytes[11], encodedBytes[5],  (byte) 52);
    public static String notSentState = "notsent";
    public static String key25 = decodeString(70, encodedBytes[28],  (byte) (encodedBytes[28] | 81));
    public static String key26 = decodeString((byte) (decodeSeed & 0x1df), encodedBytes[28],  (byte) (encodedBytes[28] | 81));
    public static String key27 = decodeString(70, encodedBytes[28],  (byte) (encodedBytes[28] | 81));
    public static String key28 = decodeString((byte) (decodeSeed & 0x1df), encodedBytes[28],  (byte) (encodedBytes[28] | 81));
    public static String key29 = decodeString((byte) (decodeSeed & 0x1de), encodedBytes[28],  (byte) (encodedBytes[28] | 81));
    public static String key30 = decodeString(66, encodedBytes[28],  (byte) (encodedBytes[28] | 81));
    public static String key31 = decodeString(67, encodedBytes[28],  (byte) (encodedBytes[28] | 81));
    public static String key32 = decodeString((byte) (decodeSeed & 0x1df), encodedBytes[28],  (byte) (encodedBytes[28] | 81));
    public static String key33 = decodeString(70, encodedBytes[28],  (byte) (encodedBytes[28] | 81));
    public static String key34 = decodeString((byte) (decodeSeed & 0x1de), encodedBytes[28],  (byte) (encodedBytes[28] | 81));
    public static String userIdKey = "userId";
    public static String genderTagKey = "tag_gender";
    public static String ageTagKey = "tag_age";
    public static String countryTagKey = "tag_country";
    public static String interestsTagKey = "tag_interests";
    public static String relationshipTagKey = "tag_relationship";
    public static String friendsOnlyTagKey = "tag_friendsonly";
    public static String publicProfileTagKey = "tag_publicprofile";
    public static String allowVideoCallsTagKey = "tag_allowvideocalls";
    public static String allowVoiceCallsTagKey = "tag_allowvoicecalls";
    public static String showMyLocTagKey = "tag_showmyloc";
    public static String showMeOnlineTagKey = "tag_showmeonline";
    public static String recNotifTagKey = "tag_recnotif";
    public static String isDeliveryKey = "isdelivery";
    public static String deliveredMsgKey = "deliveredmsg";
    public static String isNewUserJoiningKey = "isnewuserjoining";
    public static String refreshNowMyInfoKey = "refreshnowmyinfo";
    public static String isImageUpdatedKey = "isimageupdated";
    public static String isNewUserKey = "isnewuser";
    public static String refreshNowKey = "refreshnow";
    public static String checkContactKey = "checkcontact";
    public static String isStopOldUserKey = "is_stop_old_user";
    public static String qbIdKey = "qbid";
    public static String key35 = decodeString(21, encodedBytes[50],  (byte) (encodedBytes[50] | 100));
    public static String phoneNumberKey = "phonenumber";
    public static String tagNumberKey = "tag_number";
    public static String tagVerifiedKey = "tag_verified";
    public static String tagBlockedKey = "tag_blocked";
    public static String tagMacAddressKey = "tag_macaddress";
    public static String key36 = decodeString(encodedBytes[50], encodedBytes[5],  (byte) 55);
    public static String imageTypeKey = "Image";
    public static String videoTypeKey = "Video";
    public static String voiceTypeKey = "Voice";
    public static String videoFileKey = "videofile";
    public static String imageFileKey = "imagefile";
    public static String voiceFileKey = "voicefile";
    public static String imageIdKey = "imageid";
    public static String videoIdKey = "videoid";
    public static String voiceIdKey = "voiceid";
    public static String isPushVoiceCallKey = "ispushvoicecall";
    public static String isGroupUpdateKey = "isgroupupdate";
    public static String updateTypeKey = "update_type";
    public static String defaultImageKey = "defaultimage";
    public static String groupUsersKey = "groupusers";
    public static String ownerEncNameKey = "ownerencname";
    public static String ownerIdKey = "ownerid";
    public static String messageIdKey = "messageid";
    public static String dateTimeKey = "date_time";
    public static String contentTypeKey = "content_type";
    public static String imageKey = "image";
    public static String imagePositionKey = "imageposition";
    public static String key37 = decodeString(encodedBytes[7], (byte) (-encodedBytes[32]), (byte) (-encodedBytes[43]));
    public static String groupNameKey = "groupname";
    public static String groupImageKey = "groupimage";
    public static String key38 = decodeString(encodedBytes[13], encodedBytes[44], (byte) (encodedBytes[44] | 65));
    public static String groupTypeKey = "GROUP";
    public static String publicGroupTypeKey = "PUBLIC_GROUP";
    public static String deleteKey = "delete";
    public static String updateKey = "update";
    public static String notifyKey = "notify";
    public static String key39 = decodeString(21, encodedBytes[33],  encodedBytes[44]);
    public static String notifyContactAdapterKey = "notifycontactadapter";
    public static String updateUiKey = "updateui";
    public static String updateUiUnreadCountKey = "updateuiunreadcount";
    public static String updateReplyUiKey = "updatereplyui";
    public static String showPopupKey = "show_popup";
    public static String hidePopupKey = "hide_popup";
    public static String showMessagePopupKey = "show_message_popup";
    public static String hideMessagePopupKey = "hide_message_popup";
    public static String voiceCallAcceptedKey = "voicecallaccepted";
    public static String voiceCallRejectedKey = "voicecallrejected";
    public static String voiceCallerUserBusyKey = "voicecalleruserbusy";
    public static String missedCallKey = "missedcall";
    public static String acceptReqKey = "acceptreq";
    public static String declineReqKey = "declinereq";
    public static String emptyKey = "";
    public static String trueValue = "true";
    public static String key40 = "12";
    public static String key41 = "13";
    public static String key42 = "14";
    public static String dummyKeyA = decodeString((byte) (decodeSeed & 0x1df), encodedBytes[28],  (byte) (encodedBytes[28] | 81));
    public static String dummyKeyB = decodeString((byte) (decodeSeed & 0x1de), encodedBytes[28],  (byte) (encodedBytes[28] | 81));
    public static String dummyKeyC = decodeString((byte) 67, encodedBytes[28],  (byte) (encodedBytes[28] | 81));
    public static String dummyKeyD = decodeString((byte) 66, encodedBytes[28],  (byte) (encodedBytes[28] | 81));
    public static String key43 = "5";
    public static String key44 = "6";
    public static String key45 = "7";
    public static String key46 = "9";
    public static String key47 = "10";
    public static String key48 = "8";
    public static String key49 = "11";
    public static String key50 = "15";
    public static String inviteToGroupKey = "invitetogroup";
    public static String deletedKey = "deleted";
    public static String deliveredStateAlt = "delivered";
    public static String editedKey = "edited";
    public static String failedKey = "failed";
    public static String key51 = decodeString((byte) (encodedBytes[13] + 1), (byte) (-encodedBytes[32]), (byte) 77);
    public static String key52 = decodeString(encodedBytes[13], encodedBytes[44], (byte) (encodedBytes[44] | 65));
    public static String groupMessageKey = "groupmessage";
    public static String messageDateKey = "messagedate";
    public static String messageTypeKey = "messagetype";
    public static String myMsgIdKey = "mymsgid";
    public static String qbMessageKey = "qbmessage";
    public static String key53 = decodeString(encodedBytes[14], encodedBytes[11],  (byte) 112);
    public static String key54 = decodeString(encodedBytes[11], encodedBytes[19], encodedBytes[69]);
    public static String key55 = decodeString(encodedBytes[11], encodedBytes[5],  (byte) 52);
    public static String tableGroupIdKey = "tablegroupid";
    public static String groupChatMessageKey = "groupchatmessage";
    public static String key56 = decodeString(encodedBytes[8], encodedBytes[7],  (byte) (encodedBytes[7] | 40));
    public static String key57 = decodeString(encodedBytes[33], encodedBytes[7], (byte) 30);
    public static String key58 = decodeString(encodedBytes[33], encodedBytes[7], (byte) 82);
    public static String stickImageKey = "stickimage";
    public static String localImageKey = "localimage";
    public static String localImageBunnyKey = "localimagebunny";
    public static String soundEffectKey = "soundeffect";
    public static String textMessageKey = "textmessage";
    public static String key59 = decodeString(encodedBytes[8], encodedBytes[7],  (byte) (encodedBytes[7] | 40));
    public static String key60 = decodeString(encodedBytes[33], encodedBytes[7], (byte) 30);
    public static String key61 = decodeString(encodedBytes[33], encodedBytes[7], (byte) 82);
    public static String friendRequestKey = "friendrequest";
    public static String qbIdAltKey = "qbid";
    public static String disNameKey = "disname";
    public static String phoneNumberAltKey = "phonenumber";
    public static String key62 = decodeString(encodedBytes[13], (byte) (-encodedBytes[32]), (byte) (encodedBytes[2] - 1));
    public static String countryKey = "country";
    public static String ageKey = "age";
    public static String interestsKey = "interests";
    public static String relationKey = "relation";
    public static String profileFieldKey = "pf";
    public static String foKey = "fo";
    public static String avKey = "av";
    public static String avcKey = "avc";
    public static String showOnKey = "showon";
    public static String slKey = "sl";
    public static String recNotifKey = "recnotif";
    public static String key63 = decodeString(encodedBytes[11], encodedBytes[14], (byte) (encodedBytes[14] | 96));
    public static String key64 = decodeString((byte) (encodedBytes[13] + 1), encodedBytes[19], (byte) (encodedBytes[19] | 18));
    public static String messageTypeAltKey = "messagetype";
    public static String toDeleteIdKey = "todeleteid";
    public static String isUpdatingImageKey = "isupdatingimage";
    public static String isUpdatingUserKey = "isupdatinguser";
    public static String key65 = decodeString(encodedBytes[11], encodedBytes[14], (byte) (encodedBytes[14] | 96));
    public static String key66 = decodeString(encodedBytes[38], encodedBytes[19], (byte) (encodedBytes[19] | 88));
    public static String key67 = decodeString(encodedBytes[38], encodedBytes[14], (byte) (encodedBytes[14] | 59));
    public static String ownerKey = decodeString(encodedBytes[50], encodedBytes[5],  (byte) 55);
    public static String dialogsIdKey = "dialogs_id";
    public static String userPrefix = "USER_";
    public static String groupPrefix = "GROUP_";
    public static String privateChatType = "Private";

    // Names the callers use, joined to the fields above or to the wire tokens that
    // ChatService's parser compares with (ChatWire.TYPE_*), by the position a name
    // takes in twin code paths (App.processPushMessage / ChatService.processIncomingMessage,
    // a writer and its reader). Where nothing ties a name to a value, the value is a token
    // chosen here that every writer and reader of the name shares.

    // Message types: one per medium, shared by the one-to-one and the group names, the
    // same values the parser's media branch tells apart.
    public static String imageType = ChatWire.TYPE_MEDIA_FIRST;
    public static String videoType = ChatWire.TYPE_MEDIA_SECOND;
    public static String voiceType = ChatWire.TYPE_MEDIA_THIRD;
    public static String imageMessageKey = imageType, imageMessageType = imageType, TYPE_IMAGE = imageType,
            TYPE_GROUP_IMAGE = imageType, groupImageMessageKey = imageType, groupImageType = imageType,
            imageMediaKey = imageType, imageContentKey = imageType, imageContentType = imageType;
    public static String videoMessageKey = videoType, videoMediaType = videoType, TYPE_VIDEO = videoType,
            TYPE_GROUP_VIDEO = videoType, groupVideoMessageKey = videoType, groupVideoType = videoType,
            videoMediaKey = videoType, videoContentKey = videoType, videoContentType = videoType;
    public static String voiceMessageKey = voiceType, TYPE_VOICE = voiceType,
            TYPE_GROUP_VOICE = voiceType, groupVoiceMessageKey = voiceType, groupVoiceType = voiceType,
            voiceMediaKey = voiceType, voiceContentKey = voiceType, audioContentType = voiceType, CHAT_KIND = voiceType;
    // The group frame types after an upload, by the upload each callback follows (a resend,
    // MediaUploadCallback, sends the row's own type): the image's (FileSender,
    // GroupChatImageUploadListener) and the captured video's (UploadStatusListener).
    public static String mediaType = imageType, fileType = videoType;
    // The isfailed state voice and video rows are stored with while their upload runs.
    public static String fileContentType = "filemessage";
    // The type sent after an upload, by the upload each callback follows: the voice upload
    // (TextMessageSendCallback, OneToOneVoiceUploadCallback) and the video uploads
    // (VoiceMessageSendCallback, UploadCallback).
    public static String textMessageType = voiceType, unsentStatus = voiceType;
    public static String voiceMessageType = videoType, STATUS_QUEUED = videoType;
    // The stored types of received text (App's twin names).
    public static String textType = textMessageKey;
    public static String groupTextType = groupChatMessageKey;
    // Stickers, by position in the two chains (App: localImageKey, localImageBunnyKey,
    // stickImageKey, soundEffectKey).
    public static String emoticonType = localImageKey;
    public static String gifStickerType = localImageBunnyKey;
    public static String stickerType = stickImageKey;
    public static String animatedStickerType = soundEffectKey;
    public static String soundEffectType = soundEffectKey, TYPE_SOUND = soundEffectKey;
    // Chat kinds passed with privateChatType.
    public static String groupChatType = "Group";
    // The receive-notification setting "on", as App compares it (privateChatType), and the
    // on/off pair of every profile switch.
    public static String notificationOnKey = privateChatType;
    public static String enabledValue = notificationOnKey;
    public static String flagOn = notificationOnKey;
    public static String flagOff = "off";
    public static String friendsOnlyTrue = flagOn, friendsOnlyFalse = flagOff, publicProfileTrue = flagOn,
            publicProfileFalse = flagOff, allowVideoCallTrue = flagOn, allowVideoCallFalse = flagOff,
            allowVoiceCallTrue = flagOn, allowVoiceCallFalse = flagOff, showMyLocTrue = flagOn, showMyLocFalse = flagOff,
            showMeOnlineTrue = flagOn, showMeOnlineFalse = flagOff, receiveNotifTrue = flagOn, receiveNotifFalse = flagOff,
            locationEnabled = flagOn;
    // Message states. Stored states of received rows by position in the twin chains:
    // App's (chatMessageKey, sentStatus) stand where ChatService has (receivedStatus, statusNone).
    public static String sentStatus = "sent";
    public static String statusNone = sentStatus;
    public static String chatMessageKey = "received";
    public static String receivedStatus = chatMessageKey, downloadMode = chatMessageKey, DOWNLOAD_URL = chatMessageKey,
            videoChatType = chatMessageKey, mediaKind = chatMessageKey;
    public static String sentKey = sentStatus, sentState = sentStatus, statusSent = sentStatus, STATUS_SENT = sentStatus,
            sentStatusKey = sentStatus, sentByMeKey = sentStatus, readStateKey = sentStatus;
    public static String deliveredKey = deliveredState, deliveredStatus = deliveredState, deliveryStatus = deliveredState,
            STATUS_DELIVERED = deliveredState, statusDelivered = deliveredState, seenKey = deliveredState;
    // The command ChatService sends its client with a receipt (sendStatusToClient), which
    // MainActivity compares with.
    public static String messageStatusKey = deliveredKey;
    public static String pendingKey = notSentState, pendingStatus = notSentState, pendingState = notSentState,
            statusPending = notSentState, STATUS_PENDING = notSentState, pendingStateKey = notSentState,
            offlineReceiverKey = notSentState;
    public static String failedState = failedKey, failedStatus = failedKey, statusFailed = failedKey, STATUS_FAILED = failedKey;
    public static String sendingStatus = "sending", STATUS_UPLOADING = "uploading",
            STATUS_DOWNLOADED = "downloaded", GROUP_STATUS_DOWNLOADED = STATUS_DOWNLOADED, downloadingState = "downloading",
            DEFAULT_STATE = sentStatus, senderKey = sentStatus, outgoingType = sentStatus,
            localVideoKey = "localvideo", remoteVideoKey = "remotevideo", INDIVIDUAL_INCOMING = chatMessageKey,
            GROUP_INCOMING = groupChatType, MEDIA_UPDATE = "notify_adapter" /* the kind ChatBroadcastReceiver acts on */, loadMoreStatus = "loadmore",
            capturedVideoState = "captured", pickedVideoState = "picked";
    // Group rows: the state and read columns ChatService writes, by position in App's twin
    // inserts (the active-chat insert reads outgoingStateKey, the other addedToGroupKey).
    public static String sendStateKey = sentStatus;
    public static String outgoingStateKey = "read";
    public static String groupStatusKey = sendStateKey, groupDefaultKey = addedToGroupKey, groupEventKey = outgoingStateKey;
    // The own group messages are stored read and not failed.
    public static String unreadFlag = outgoingStateKey, replyFlagKey = outgoingStateKey, defaultStatusKey = outgoingStateKey,
            unreadFlagKey = sentStatus, mediaTypeKey = sentStatus;
    public static String userLeftGroupKey = leaveGroupKey, groupLeftType = leaveGroupKey;
    public static String userAddedGroupKey = addedToGroupKey, groupAddedType = userAddedGroupKey;
    // The content types of group event rows, shown as section headers.
    public static String headerNoticeType = userLeftGroupKey, headerInfoType = callInfoKey,
            headerEventType = userAddedGroupKey;
    // Broadcast markers: each receiver compares with its sender's name.
    public static String replyUiKey = updateReplyUiKey, groupMessageText = updateReplyUiKey;
    public static String adapterTag = notifyContactAdapterKey;
    public static String chatUpdateAction = updateUiUnreadCountKey;
    public static String newMessageAction = "newmessage", updateMessageAction = "updatemessage",
            statusChangeAction = "statuschange", groupChatAction = groupChatMessageKey, contactUpdateKey = "contactupdate";
    // App's typing and recording broadcasts, which ChatBroadcastReceiver shows on the chat screen.
    public static String receiverKey = updateMessageAction;
    // Row states an upload or download broadcast carries (BroadcastSender.sendReceived): the row
    // shows the uploading marker as its date, and the sent state as its text when done.
    public static String progressAction = STATUS_UPLOADING, completeAction = sentStatus, completeValue = sentStatus,
            adapterAction = completeAction;
    // Call answers, by position in the twin chains (App: signalKey, secondSignalKey,
    // thirdSignalKey, missedCallKey) and in CallStateReceiver, which reads them.
    public static String signalKey = voiceCallAcceptedKey, secondSignalKey = voiceCallRejectedKey,
            thirdSignalKey = voiceCallerUserBusyKey;
    public static String callRejectedAction = signalKey, callCancelledAction = secondSignalKey,
            callBusyAction = thirdSignalKey, missedCallAction = missedCallKey;
    // Gender codes and private/indexed profile answers.
    public static String genderMale = "male", genderFemale = "female";
    public static String genderMaleAlt = genderMale, genderMaleValue = genderMale, maleKey = genderMale, maleValue = genderMale,
            genderFemaleValue = genderFemale, femaleKey = genderFemale, femaleValue = genderFemale;
    public static String hiddenEmailValue = "hidden";
    public static String agePrivate = "0", relationPrivate = "0", relationOne = "1", relationTwo = "2";
    // Profile change codes ("updatetype"): the numbered codes of this class, by field.
    public static String genderChangedKey = key43, ageChangedKey = key44, countryChangedKey = key45,
            interestChangedKey = key48, relationChangedKey = key46, friendsOnlyChangedKey = key47,
            publicProfileChangedKey = key49, allowVideoCallChangedKey = key40, allowVoiceCallChangedKey = key41,
            showMyLocChangedKey = key50, showMeOnlineChangedKey = dummyKeyA, receiveNotifChangedKey = dummyKeyB,
            mixedChangeKey = dummyKeyC, multipleProfileKey = dummyKeyD, multipleSettingsKey = key42,
            UPDATE_TYPE = multipleSettingsKey;
    // The profile a new account starts with, in UpdateProfileTask's order (gender, age,
    // country, interests, relationship, friends only, public, video calls, voice calls,
    // show my location, show me online, notifications); the update type first. Country and
    // interests are what the profile screen reads: the country code it sends for "private"
    // (key05, which it shows through its branch for codes above 200) and interest index 0.
    public static String PROFILE_ACTION = multipleSettingsKey, DEFAULT_NAME = "", DEFAULT_STATUS = agePrivate,
            DEFAULT_GENDER = key05, DEFAULT_AGE = agePrivate, DEFAULT_COUNTRY = relationPrivate, DEFAULT_CITY = flagOff,
            DEFAULT_ABOUT = flagOn, DEFAULT_INTERESTS = flagOn, DEFAULT_PHOTO = flagOn, DEFAULT_LANGUAGE = flagOn,
            DEFAULT_LOOKING_FOR = flagOn, DEFAULT_VISIBILITY = flagOn;
    public static String keyName = PROFILE_ACTION, keyNumber = DEFAULT_NAME, keyHash = DEFAULT_STATUS,
            keyQbid = DEFAULT_GENDER, keyNickname = DEFAULT_AGE, keyGender = DEFAULT_COUNTRY, keyAge = DEFAULT_CITY,
            keyCountry = DEFAULT_ABOUT, keyCity = DEFAULT_INTERESTS, keyInterests = DEFAULT_PHOTO,
            keyStatus = DEFAULT_LANGUAGE, keyPhoto = DEFAULT_LOOKING_FOR, keyLanguage = DEFAULT_VISIBILITY;
    // The same profile defaults, in the same order, as the check-in sends and saves them.
    public static String DEFAULT_SHOW_ONLINE = DEFAULT_NAME, DEFAULT_SHOW_LAST_SEEN = DEFAULT_STATUS,
            DEFAULT_SHOW_PHOTO = DEFAULT_GENDER, DEFAULT_SHOW_STATUS = DEFAULT_AGE, DEFAULT_READ_RECEIPTS = DEFAULT_COUNTRY,
            DEFAULT_MESSAGE_PREVIEW = DEFAULT_CITY, DEFAULT_MESSAGE_TONE = DEFAULT_ABOUT, DEFAULT_GROUP_TONE = DEFAULT_INTERESTS,
            DEFAULT_VIBRATE = DEFAULT_PHOTO, DEFAULT_POPUP = DEFAULT_LANGUAGE, DEFAULT_LIGHT = DEFAULT_LOOKING_FOR,
            DEFAULT_AUTO_DOWNLOAD = DEFAULT_VISIBILITY;
    // Phone-book record keys (ContactSync writes and reads them).
    public static String nameKey = "name", firstNameKey = "firstname", lastNameKey = "lastname", addressKey = "address",
            cityKey = "city", stateKey = "state", zipKey = "zip", emailKey = "email", mobileKey = "mobile",
            statusKey = "status", typeKey = "type", sourceKey = "source", contactsChatKey = "contacts";
    public static String tokenKey = "token";
    public static String defaultImageUrl = defaultImageKey, waitingIconKey = defaultImageKey, profileIconDummy = defaultImageKey;
    public static String pleaseTryAgainKey = "Please try again";

    /** The table of a one-to-one chat. */
    public static String chatTable(String userId) {
        return userKey(userId);
    }

    /** The table of a group chat. */
    public static String tableName(String groupId) {
        return groupKey(groupId);
    }


    public static String userKey(String userId) {
        return userPrefix + userId;
    }

    public static String groupKey(String groupId) {
        return groupPrefix + groupId;
    }

    // Rebuilds a string as a running sum over the encoded delta table.
    private static String decodeString(int base, byte lengthOffset, byte startOffset) {
        byte[] data = encodedBytes;
        int length = (0 - lengthOffset) + 13;
        int current = 118 - base;
        int index = 0;
        int position = startOffset + 4;
        byte[] decoded = new byte[length];
        if (data == null) {
            current += length;
        }
        while (true) {
            int nextPosition = position + 1;
            int value = current;
            int nextIndex = index + 1;
            decoded[index] = (byte) value;
            if (nextIndex == length) {
                return new String(decoded, 0).intern();
            }
            current = value + data[nextPosition];
            index = nextIndex;
            position = nextPosition;
        }
    }
}
