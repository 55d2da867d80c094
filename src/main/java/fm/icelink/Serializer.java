/*
 * Converts signaling argument objects, candidates, offer/answers, streams and stream formats to
 * and from JSON text, along with the enum values they carry. Each serializeX gives its object to
 * JsonUtils.toJsonObject or toJsonArray with a MapWriter. That MapWriter calls serializeXCallback
 * to put each property's ready JSON text into a map under its key. Each deserializeX gives the
 * text to a JsonUtils parse method with a factory (one of the small create, accept or close
 * methods) and a StringPairCallback, which calls deserializeXCallback to set the field for each
 * named property. Enum values travel as names chosen by paired if-chains and switches; two
 * stream-type names are rebuilt at run time by unscramble from the static byte table, the only
 * static data these methods read.
 */
package fm.icelink;

import java.util.ArrayList;
import java.util.HashMap;

import app.chat.ArrayHelper;
import app.chat.Flag;
import app.chat.HashMapUtil;
import app.chat.JsonUtils;
import app.chat.MapWriter;
import app.chat.MulticastFunction;
import app.chat.NullableInt;
import app.chat.StringPairCallback;
import app.chat.Strings;

/* package */ class Serializer {
    /**
     * Byte table that unscramble walks as a run of differences. Entries 9 and 12 also supply the
     * keys that serializeStreamType and deserializeStreamType pass to unscramble. Editing any
     * entry changes the stream-type names both written and accepted, keeping the two methods in
     * step with each other but not with JSON produced before the change.
     */
    private static final byte[] scrambledBytes = {122, -32, -57, 79, 15, -19, 4, 8, -14, 0, 18, -6, 2};
    private static int scrambleSeed = 140;

    /* package */ static AcceptArgs acceptAcceptArgs()
    {
        // Unlike the other factories, this one passes a fresh OfferAnswer to the AcceptArgs
        // constructor. deserializeAcceptArgsCallback replaces it only when the JSON holds an
        // offerAnswer key.
        return new AcceptArgs(Serializer.createOfferAnswer());
    }

    /* package */ static AcceptCompleteArgs acceptAcceptCompleteArgs()
    {
        return new AcceptCompleteArgs();
    }

    /* package */ static AcceptFailureArgs acceptAcceptFailureArgs()
    {
        return new AcceptFailureArgs();
    }

    /* package */ static AcceptSuccessArgs acceptAcceptSuccessArgs()
    {
        return new AcceptSuccessArgs();
    }

    /* package */ static CloseArgs closeCloseArgs()
    {
        return new CloseArgs();
    }

    /* package */ static CloseCompleteArgs closeCloseCompleteArgs()
    {
        return new CloseCompleteArgs();
    }

    /* package */ static Candidate createCandidate()
    {
        return new Candidate();
    }

    /* package */ static CreateCompleteArgs createCompleteCreateCompleteArgs()
    {
        return new CreateCompleteArgs();
    }

    /* package */ static CreateArgs createCreateArgs()
    {
        return new CreateArgs();
    }

    /* package */ static CreateFailureArgs createCreateFailureArgs()
    {
        return new CreateFailureArgs();
    }

    /* package */ static CreateSuccessArgs createCreateSuccessArgs()
    {
        return new CreateSuccessArgs();
    }

    /* package */ static LinkCandidateArgs createLinkCandidateArgs()
    {
        return new LinkCandidateArgs();
    }

    /* package */ static LinkDownArgs createLinkDownArgs()
    {
        return new LinkDownArgs();
    }

    /* package */ static LinkInitArgs createLinkInitArgs()
    {
        return new LinkInitArgs();
    }

    /* package */ static LinkOfferAnswerArgs createLinkOfferAnswerArgs()
    {
        return new LinkOfferAnswerArgs();
    }

    /* package */ static LinkUpArgs createLinkUpArgs()
    {
        return new LinkUpArgs();
    }

    /* package */ static OfferAnswer createOfferAnswer()
    {
        return new OfferAnswer();
    }

    /* package */ static Stream createStream() throws Exception
    {
        // Declared to throw Exception. The factories in deserializeStream and
        // deserializeStreamArray catch anything it throws and give the parser null in place of a
        // Stream.
        return new Stream();
    }

    /* package */ static StreamFormat createStreamFormat()
    {
        return new StreamFormat();
    }

    public static AcceptArgs deserializeAcceptArgs(final String json)
    {
        // Shape shared by every object reader below: the MulticastFunction supplies the empty
        // target instance. The StringPairCallback receives that instance with each property name
        // and its raw JSON value text, and hands them to the matching deserializeXCallback, which
        // decides what the text means.
        return JsonUtils.parseObject(
            json,
            new MulticastFunction<AcceptArgs>()
            {
                @Override
                public AcceptArgs invoke()
                {
                    // Any exception from the factory is dropped here, and null goes back to the
                    // parser in place of the object.
                    try { return Serializer.acceptAcceptArgs(); } catch (Exception ex) { }
                    return null;
                }
            },
            new StringPairCallback<AcceptArgs>()
            {
                @Override
                public void invoke(AcceptArgs obj, String name, String value)
                {
                    // Exceptions from the property callback are dropped. A property that fails to
                    // convert therefore leaves its field as constructed, while the parser goes on
                    // with the remaining properties.
                    try { Serializer.deserializeAcceptArgsCallback(obj, name, value); } catch (Exception ex) { }
                }
            });
    }

    /* package */ static void deserializeAcceptArgsCallback(AcceptArgs obj, String name, String value)
    {
        // The offerAnswer value is the nested object's JSON text, passed whole to
        // OfferAnswer.fromJson; every other key is ignored. For a null name the conditional
        // compares the literal with null, which is false, so a null name matches nothing.
        if (name  == null ? "offerAnswer" == null : name.equals("offerAnswer"))
        {
            obj.setOfferAnswer(OfferAnswer.fromJson(value));
            return;
        }
    }

    public static AcceptCompleteArgs deserializeAcceptCompleteArgs(final String json)
    {
        // Same reader shape as deserializeAcceptArgs; only the factory and the callback differ.
        return JsonUtils.parseObject(
            json,
            new MulticastFunction<AcceptCompleteArgs>()
            {
                @Override
                public AcceptCompleteArgs invoke()
                {
                    try { return Serializer.acceptAcceptCompleteArgs(); } catch (Exception ex) { }
                    return null;
                }
            },
            new StringPairCallback<AcceptCompleteArgs>()
            {
                @Override
                public void invoke(AcceptCompleteArgs obj, String name, String value)
                {
                    try { Serializer.deserializeAcceptCompleteArgsCallback(obj, name, value); } catch (Exception ex) { }
                }
            });
    }

    /* package */ static void deserializeAcceptCompleteArgsCallback(AcceptCompleteArgs obj, String name, String value)
    {
        // Reads the single offerAnswer key, just as for AcceptArgs, so JSON written by
        // serializeAcceptCompleteArgs comes back through here with its nested offer/answer intact.
        if (name  == null ? "offerAnswer" == null : name.equals("offerAnswer"))
        {
            obj.setOfferAnswer(OfferAnswer.fromJson(value));
            return;
        }
    }

    public static AcceptFailureArgs deserializeAcceptFailureArgs(final String json)
    {
        return JsonUtils.parseObject(
            json,
            new MulticastFunction<AcceptFailureArgs>()
            {
                @Override
                public AcceptFailureArgs invoke()
                {
                    try { return Serializer.acceptAcceptFailureArgs(); } catch (Exception ex) { }
                    return null;
                }
            },
            new StringPairCallback<AcceptFailureArgs>()
            {
                @Override
                public void invoke(AcceptFailureArgs obj, String name, String value)
                {
                    try { Serializer.deserializeAcceptFailureArgsCallback(obj, name, value); } catch (Exception ex) { }
                }
            });
    }

    /* package */ static void deserializeAcceptFailureArgsCallback(AcceptFailureArgs obj, String name, String value)
    {
        // The leading name == null test makes a null name match no key. Each matched branch
        // returns, so one call sets at most one field.
        if (name == null ? false :
            name == null ? "offerAnswer" == null : name.equals("offerAnswer"))
        {
            obj.setOfferAnswer(OfferAnswer.fromJson(value));
            return;
        }

        if (name == null ? false :
            name == null ? "exceptionMessage" == null : name.equals("exceptionMessage"))
        {
            // Only the message text is in the JSON, as serializeAcceptFailureArgsCallback writes
            // it. The rebuilt value is therefore a plain Exception carrying the unquoted message,
            // whatever exception type was serialized.
            obj.setException(new Exception(JsonUtils.unquote(value)));
            return;
        }
    }

    public static AcceptSuccessArgs deserializeAcceptSuccessArgs(final String json)
    {
        return JsonUtils.parseObject(
            json,
            new MulticastFunction<AcceptSuccessArgs>()
            {
                @Override
                public AcceptSuccessArgs invoke()
                {
                    try { return Serializer.acceptAcceptSuccessArgs(); } catch (Exception ex) { }
                    return null;
                }
            },
            new StringPairCallback<AcceptSuccessArgs>()
            {
                @Override
                public void invoke(AcceptSuccessArgs obj, String name, String value)
                {
                    try { Serializer.deserializeAcceptSuccessArgsCallback(obj, name, value); } catch (Exception ex) { }
                }
            });
    }

    /* package */ static void deserializeAcceptSuccessArgsCallback(AcceptSuccessArgs obj, String name, String value)
    {
        if (name  == null ? "offerAnswer" == null : name.equals("offerAnswer"))
        {
            obj.setOfferAnswer(OfferAnswer.fromJson(value));
            return;
        }
    }

    /**
     * Reads one candidate object. deserializeCandidateArray uses the same factory and callback, so
     * array elements are built the same way.
     */
    public static Candidate deserializeCandidate(final String json)
    {
        return JsonUtils.parseObject(
            json,
            new MulticastFunction<Candidate>()
            {
                @Override
                public Candidate invoke()
                {
                    try { return Serializer.createCandidate(); } catch (Exception ex) { }
                    return null;
                }
            },
            new StringPairCallback<Candidate>()
            {
                @Override
                public void invoke(Candidate obj, String name, String value)
                {
                    try { Serializer.deserializeCandidateCallback(obj, name, value); } catch (Exception ex) { }
                }
            });
    }

    public static Candidate[] deserializeCandidateArray(final String json)
    {
        // parseObjectList is given the same factory and candidate callback as
        // deserializeCandidate, and returns its results as an ArrayList.
        ArrayList<Candidate> list = JsonUtils.parseObjectList(
            json,
            new MulticastFunction<Candidate>()
            {
                @Override
                public Candidate invoke()
                {
                    try { return Serializer.createCandidate(); } catch (Exception ex) { }
                    return null;
                }
            },
            new StringPairCallback<Candidate>()
            {
                @Override
                public void invoke(Candidate obj, String name, String value)
                {
                    try { Serializer.deserializeCandidateCallback(obj, name, value); } catch (Exception ex) { }
                }
            });
        // A null list from the parser is passed on as a null array; it is not turned into an empty
        // one.
        if (list == null)
        {
            return null;
        }
        // Copies the list into a Candidate array of the list's size, keeping element order.
        return list.toArray(new Candidate[0]);
    }

    /* package */ static void deserializeCandidateCallback(Candidate obj, String name, String value)
    {
        if (name == null ? false :
            name == null ? "sdpCandidateAttribute" == null : name.equals("sdpCandidateAttribute"))
        {
            String tempString = JsonUtils.unquote(value);
            // When unquote yields null the branch does not return, the later sdpMediaIndex test
            // cannot match this name, and the attribute stays unset. Otherwise, as a worked case,
            // "candidate:1 1 udp" is stored as "a=candidate:1 1 udp", while "a=candidate:1 1 udp"
            // is stored unchanged.
            if (tempString != null)
            {
                // Make sure the attribute carries the "a=" prefix.
                obj.setSdpCandidateAttribute(!tempString.startsWith("a=") ? Strings.concat("a=", tempString) : tempString);
                return;
            }
        }

        if (name == null ? false :
            name == null ? "sdpMediaIndex" == null : name.equals("sdpMediaIndex"))
        {
            // The parseInt result goes straight to the setter without the getValue step used for
            // the StreamFormat integers, so the setter receives parseInt's result object itself.
            obj.setSdpMediaIndex(JsonUtils.parseInt(value));
            return;
        }
    }

    /**
     * Accepted names must match the strings serializeCandidateMode writes. A quoted late unquotes
     * to late and yields CandidateMode.Late; any other name throws, and the array reader lets that
     * escape to its caller.
     */
    public static CandidateMode deserializeCandidateMode(String json) throws Exception
    {
        String str = JsonUtils.unquote(json);
        switch (str)
        {
            case "early":
                return CandidateMode.Early;
            case "late":
                return CandidateMode.Late;
            default:
                throw new Exception("Unknown candidate mode.");
        }
    }

    public static CandidateMode[] deserializeCandidateModeArray(String json) throws Exception
    {
        // Returns null, not an empty array, for null or empty text, the bare word null, text
        // shorter than two characters, or text that does not start with [ and end with ].
        if (Strings.isNullOrEmpty(json) ||
            (json  == null ? "null" == null : json.equals("null")) ||
            Strings.length(json) < 2 ||
            json.charAt(0) != '[' ||
            json.charAt(Strings.length(json) - 1) != ']')
        {
            return null;
        }

        // The inner text is split on every comma without regard to quoting. None of the names
        // written by serializeCandidateModeArray contains a comma, so each piece holds one
        // element.
        String[] items = Strings.split(Strings.substring(json, 1, Strings.length(json) - 2), new char[] { ',' });
        // One slot per piece, each read by deserializeCandidateMode. A single unknown name throws
        // out of the whole call, and no partly filled array is returned.
        CandidateMode[] modes = new CandidateMode[ArrayHelper.length(items)];
        for (int i = 0; i < ArrayHelper.length(items); i++)
        {
            modes[i] = deserializeCandidateMode(items[i]);
        }

        return modes;
    }

    /**
     * Maps the three names written by serializeCandidateType back to CandidateType; any other name
     * throws.
     */
    public static CandidateType deserializeCandidateType(String json) throws Exception
    {
        String str = JsonUtils.unquote(json);
        switch (str)
        {
            case "private":
                return CandidateType.Private;
            case "public":
                return CandidateType.Public;
            case "relay":
                return CandidateType.Relay;
            default:
                throw new Exception("Unknown candidate type.");
        }
    }

    public static CandidateType[] deserializeCandidateTypeArray(String json) throws Exception
    {
        // Same guard as deserializeCandidateModeArray: malformed or null text gives a null result
        // rather than an exception.
        if (Strings.isNullOrEmpty(json) ||
            (json  == null ? "null" == null : json.equals("null")) ||
            Strings.length(json) < 2 ||
            json.charAt(0) != '[' ||
            json.charAt(Strings.length(json) - 1) != ']')
        {
            return null;
        }

        // Same comma split; each piece goes through deserializeCandidateType, so one unknown name
        // aborts the whole array.
        String[] items = Strings.split(Strings.substring(json, 1, Strings.length(json) - 2), new char[] { ',' });
        CandidateType[] modes = new CandidateType[ArrayHelper.length(items)];
        for (int i = 0; i < ArrayHelper.length(items); i++)
        {
            modes[i] = deserializeCandidateType(items[i]);
        }

        return modes;
    }

    public static CloseArgs deserializeCloseArgs(final String json)
    {
        return JsonUtils.parseObject(
            json,
            new MulticastFunction<CloseArgs>()
            {
                @Override
                public CloseArgs invoke()
                {
                    try { return Serializer.closeCloseArgs(); } catch (Exception ex) { }
                    return null;
                }
            },
            new StringPairCallback<CloseArgs>()
            {
                @Override
                public void invoke(CloseArgs obj, String name, String value)
                {
                    try { Serializer.deserializeCloseArgsCallback(obj, name, value); } catch (Exception ex) { }
                }
            });
    }

    /* package */ static void deserializeCloseArgsCallback(CloseArgs obj, String name, String value)
    {
        // The reason is stored unquoted. A missing reason key leaves the field as the CloseArgs
        // constructor set it.
        if (name  == null ? "reason" == null : name.equals("reason"))
        {
            obj.setReason(JsonUtils.unquote(value));
            return;
        }
    }

    public static CloseCompleteArgs deserializeCloseCompleteArgs(final String json)
    {
        return JsonUtils.parseObject(
            json,
            new MulticastFunction<CloseCompleteArgs>()
            {
                @Override
                public CloseCompleteArgs invoke()
                {
                    try { return Serializer.closeCloseCompleteArgs(); } catch (Exception ex) { }
                    return null;
                }
            },
            new StringPairCallback<CloseCompleteArgs>()
            {
                @Override
                public void invoke(CloseCompleteArgs obj, String name, String value)
                {
                    try { Serializer.deserializeCloseCompleteArgsCallback(obj, name, value); } catch (Exception ex) { }
                }
            });
    }

    /* package */ static void deserializeCloseCompleteArgsCallback(CloseCompleteArgs obj, String name, String value)
    {
        // Reads reason as plain text and, as with the failure args, rebuilds the exception from
        // its message text alone.
        if (name == null ? false :
            name == null ? "reason" == null : name.equals("reason"))
        {
            obj.setReason(JsonUtils.unquote(value));
            return;
        }

        if (name == null ? false :
            name == null ? "exceptionMessage" == null : name.equals("exceptionMessage"))
        {
            obj.setException(new Exception(JsonUtils.unquote(value)));
            return;
        }
    }

    public static CreateArgs deserializeCreateArgs(final String json)
    {
        return JsonUtils.parseObject(
            json,
            new MulticastFunction<CreateArgs>()
            {
                @Override
                public CreateArgs invoke()
                {
                    try { return Serializer.createCreateArgs(); } catch (Exception ex) { }
                    return null;
                }
            },
            new StringPairCallback<CreateArgs>()
            {
                @Override
                public void invoke(CreateArgs obj, String name, String value)
                {
                    // deserializeCreateArgsCallback sets nothing, so the result is a freshly
                    // constructed CreateArgs whatever properties the JSON contains.
                    // serializeCreateArgsCallback likewise writes none, so the pair round-trips an
                    // empty object.
                    try { Serializer.deserializeCreateArgsCallback(obj, name, value); } catch (Exception ex) { }
                }
            });
    }

    /* package */ static void deserializeCreateArgsCallback(CreateArgs obj, String name, String value)
    {
    }

    public static CreateCompleteArgs deserializeCreateCompleteArgs(final String json)
    {
        return JsonUtils.parseObject(
            json,
            new MulticastFunction<CreateCompleteArgs>()
            {
                @Override
                public CreateCompleteArgs invoke()
                {
                    try { return Serializer.createCompleteCreateCompleteArgs(); } catch (Exception ex) { }
                    return null;
                }
            },
            new StringPairCallback<CreateCompleteArgs>()
            {
                @Override
                public void invoke(CreateCompleteArgs obj, String name, String value)
                {
                    // The CreateCompleteArgs callback is empty as well, so only the factory's
                    // defaults reach the caller.
                    try { Serializer.deserializeCreateCompleteArgsCallback(obj, name, value); } catch (Exception ex) { }
                }
            });
    }

    /* package */ static void deserializeCreateCompleteArgsCallback(CreateCompleteArgs obj, String name, String value)
    {
    }

    public static CreateFailureArgs deserializeCreateFailureArgs(final String json)
    {
        return JsonUtils.parseObject(
            json,
            new MulticastFunction<CreateFailureArgs>()
            {
                @Override
                public CreateFailureArgs invoke()
                {
                    try { return Serializer.createCreateFailureArgs(); } catch (Exception ex) { }
                    return null;
                }
            },
            new StringPairCallback<CreateFailureArgs>()
            {
                @Override
                public void invoke(CreateFailureArgs obj, String name, String value)
                {
                    try { Serializer.deserializeCreateFailureArgsCallback(obj, name, value); } catch (Exception ex) { }
                }
            });
    }

    /* package */ static void deserializeCreateFailureArgsCallback(CreateFailureArgs obj, String name, String value)
    {
        // exceptionMessage is the only key read; its unquoted text becomes the message of a new
        // plain Exception.
        if (name  == null ? "exceptionMessage" == null : name.equals("exceptionMessage"))
        {
            obj.setException(new Exception(JsonUtils.unquote(value)));
            return;
        }
    }

    public static CreateSuccessArgs deserializeCreateSuccessArgs(final String json)
    {
        return JsonUtils.parseObject(
            json,
            new MulticastFunction<CreateSuccessArgs>()
            {
                @Override
                public CreateSuccessArgs invoke()
                {
                    try { return Serializer.createCreateSuccessArgs(); } catch (Exception ex) { }
                    return null;
                }
            },
            new StringPairCallback<CreateSuccessArgs>()
            {
                @Override
                public void invoke(CreateSuccessArgs obj, String name, String value)
                {
                    try { Serializer.deserializeCreateSuccessArgsCallback(obj, name, value); } catch (Exception ex) { }
                }
            });
    }

    /* package */ static void deserializeCreateSuccessArgsCallback(CreateSuccessArgs obj, String name, String value)
    {
        // Mirrors serializeCreateSuccessArgsCallback, which writes offerAnswer only when it is
        // non-null. When the key is absent the field keeps its constructed value.
        if (name  == null ? "offerAnswer" == null : name.equals("offerAnswer"))
        {
            obj.setOfferAnswer(OfferAnswer.fromJson(value));
            return;
        }
    }

    /**
     * The name aes128Strong stands for EncryptionMode.Default, and serializeEncryptionMode writes
     * Default back as aes128Strong, so the pair round-trips. The unquoted name null selects
     * EncryptionMode.Null.
     */
    public static EncryptionMode deserializeEncryptionMode(String json) throws Exception
    {
        String str = JsonUtils.unquote(json);
        switch (str)
        {
            case "aes128Strong":
                return EncryptionMode.Default;
            case "aes128Weak":
                return EncryptionMode.Aes128Weak;
            case "null":
                return EncryptionMode.Null;
            case "nullStrong":
                return EncryptionMode.NullStrong;
            case "nullWeak":
                return EncryptionMode.NullWeak;
            default:
                throw new Exception("Unknown encryption mode.");
        }
    }

    public static EncryptionMode[] deserializeEncryptionModeArray(String json) throws Exception
    {
        // Same guard and comma split as the other enum-array readers. deserializeStreamCallback
        // uses this reader for a stream's encryptionModes property.
        if (Strings.isNullOrEmpty(json) ||
            (json  == null ? "null" == null : json.equals("null")) ||
            Strings.length(json) < 2 ||
            json.charAt(0) != '[' ||
            json.charAt(Strings.length(json) - 1) != ']')
        {
            return null;
        }

        String[] items = Strings.split(Strings.substring(json, 1, Strings.length(json) - 2), new char[] { ',' });
        EncryptionMode[] modes = new EncryptionMode[ArrayHelper.length(items)];
        for (int i = 0; i < ArrayHelper.length(items); i++)
        {
            modes[i] = deserializeEncryptionMode(items[i]);
        }

        return modes;
    }

    /**
     * actpass is the name for EncryptionRole.Default, matching serializeEncryptionRole. Any name
     * other than active, actpass or passive throws.
     */
    public static EncryptionRole deserializeEncryptionRole(String json) throws Exception
    {
        String str = JsonUtils.unquote(json);
        switch (str)
        {
            case "active":
                return EncryptionRole.Active;
            case "actpass":
                return EncryptionRole.Default;
            case "passive":
                return EncryptionRole.Passive;
            default:
                throw new Exception("Unknown encryption role.");
        }
    }

    public static EncryptionRole[] deserializeEncryptionRoleArray(String json) throws Exception
    {
        // Malformed text gives null; otherwise each comma-separated piece goes through
        // deserializeEncryptionRole, and one unknown role aborts the whole array.
        if (Strings.isNullOrEmpty(json) ||
            (json  == null ? "null" == null : json.equals("null")) ||
            Strings.length(json) < 2 ||
            json.charAt(0) != '[' ||
            json.charAt(Strings.length(json) - 1) != ']')
        {
            return null;
        }

        String[] items = Strings.split(Strings.substring(json, 1, Strings.length(json) - 2), new char[] { ',' });
        EncryptionRole[] modes = new EncryptionRole[ArrayHelper.length(items)];
        for (int i = 0; i < ArrayHelper.length(items); i++)
        {
            modes[i] = deserializeEncryptionRole(items[i]);
        }

        return modes;
    }

    public static LinkCandidateArgs deserializeLinkCandidateArgs(final String json)
    {
        return JsonUtils.parseObject(
            json,
            new MulticastFunction<LinkCandidateArgs>()
            {
                @Override
                public LinkCandidateArgs invoke()
                {
                    try { return Serializer.createLinkCandidateArgs(); } catch (Exception ex) { }
                    return null;
                }
            },
            new StringPairCallback<LinkCandidateArgs>()
            {
                @Override
                public void invoke(LinkCandidateArgs obj, String name, String value)
                {
                    try { Serializer.deserializeLinkCandidateArgsCallback(obj, name, value); } catch (Exception ex) { }
                }
            });
    }

    /* package */ static void deserializeLinkCandidateArgsCallback(LinkCandidateArgs obj, String name, String value)
    {
        // The candidate value is the nested object's JSON text, parsed by Candidate.fromJson, the
        // counterpart of the Candidate.toJson call used when writing.
        if (name  == null ? "candidate" == null : name.equals("candidate"))
        {
            obj.setCandidate(Candidate.fromJson(value));
            return;
        }
    }

    public static LinkDownArgs deserializeLinkDownArgs(final String json)
    {
        return JsonUtils.parseObject(
            json,
            new MulticastFunction<LinkDownArgs>()
            {
                @Override
                public LinkDownArgs invoke()
                {
                    try { return Serializer.createLinkDownArgs(); } catch (Exception ex) { }
                    return null;
                }
            },
            new StringPairCallback<LinkDownArgs>()
            {
                @Override
                public void invoke(LinkDownArgs obj, String name, String value)
                {
                    try { Serializer.deserializeLinkDownArgsCallback(obj, name, value); } catch (Exception ex) { }
                }
            });
    }

    /* package */ static void deserializeLinkDownArgsCallback(LinkDownArgs obj, String name, String value)
    {
        // LinkDownArgs carries one optional exception message and five boolean flags. Each key
        // below is tested in turn until one matches and returns.
        if (name == null ? false :
            name == null ? "exceptionMessage" == null : name.equals("exceptionMessage"))
        {
            obj.setException(new Exception(JsonUtils.unquote(value)));
            return;
        }

        if (name == null ? false :
            name == null ? "timedOut" == null : name.equals("timedOut"))
        {
            // When parseBoolean yields no value, the branch does not return and the later tests
            // cannot match this name. The flag then keeps its constructed value instead of being
            // set to false.
            Flag flag = JsonUtils.parseBoolean(value);
            if (flag.hasValue())
            {
                obj.setTimedOut(flag.getValue());
                return;
            }
        }

        if (name == null ? false :
            name == null ? "isSwitchingRoles" == null : name.equals("isSwitchingRoles"))
        {
            Flag flag = JsonUtils.parseBoolean(value);
            if (flag.hasValue())
            {
                obj.setIsSwitchingRoles(flag.getValue());
                return;
            }
        }

        if (name == null ? false :
            name == null ? "deadStreamDetected" == null : name.equals("deadStreamDetected"))
        {
            Flag flag = JsonUtils.parseBoolean(value);
            if (flag.hasValue())
            {
                obj.setDeadStreamDetected(flag.getValue());
                return;
            }
        }

        if (name == null ? false :
            name == null ? "relayFailureDetected" == null : name.equals("relayFailureDetected"))
        {
            // Follows the same no-value rule as timedOut: an unparseable relayFailureDetected
            // leaves the field untouched.
            Flag flag = JsonUtils.parseBoolean(value);
            if (flag.hasValue())
            {
                obj.setRelayFailureDetected(flag.getValue());
                return;
            }
        }

        if (name == null ? false :
            name == null ? "newOfferReceived" == null : name.equals("newOfferReceived"))
        {
            Flag flag = JsonUtils.parseBoolean(value);
            if (flag.hasValue())
            {
                obj.setNewOfferReceived(flag.getValue());
                return;
            }
        }
    }

    public static LinkInitArgs deserializeLinkInitArgs(final String json)
    {
        return JsonUtils.parseObject(
            json,
            new MulticastFunction<LinkInitArgs>()
            {
                @Override
                public LinkInitArgs invoke()
                {
                    try { return Serializer.createLinkInitArgs(); } catch (Exception ex) { }
                    return null;
                }
            },
            new StringPairCallback<LinkInitArgs>()
            {
                @Override
                public void invoke(LinkInitArgs obj, String name, String value)
                {
                    try { Serializer.deserializeLinkInitArgsCallback(obj, name, value); } catch (Exception ex) { }
                }
            });
    }

    /* package */ static void deserializeLinkInitArgsCallback(LinkInitArgs obj, String name, String value)
    {
        // An unparseable initiator value leaves the field as constructed, under the same no-value
        // rule as the LinkDownArgs flags.
        if (name  == null ? "initiator" == null : name.equals("initiator"))
        {
            Flag flag = JsonUtils.parseBoolean(value);
            if (flag.hasValue())
            {
                obj.setInitiator(flag.getValue());
                return;
            }
        }
    }

    public static LinkOfferAnswerArgs deserializeLinkOfferAnswerArgs(final String json)
    {
        return JsonUtils.parseObject(
            json,
            new MulticastFunction<LinkOfferAnswerArgs>()
            {
                @Override
                public LinkOfferAnswerArgs invoke()
                {
                    try { return Serializer.createLinkOfferAnswerArgs(); } catch (Exception ex) { }
                    return null;
                }
            },
            new StringPairCallback<LinkOfferAnswerArgs>()
            {
                @Override
                public void invoke(LinkOfferAnswerArgs obj, String name, String value)
                {
                    try { Serializer.deserializeLinkOfferAnswerArgsCallback(obj, name, value); } catch (Exception ex) { }
                }
            });
    }

    /* package */ static void deserializeLinkOfferAnswerArgsCallback(LinkOfferAnswerArgs obj, String name, String value)
    {
        // Reads only offerAnswer, the single key serializeLinkOfferAnswerArgsCallback can write.
        if (name  == null ? "offerAnswer" == null : name.equals("offerAnswer"))
        {
            obj.setOfferAnswer(OfferAnswer.fromJson(value));
            return;
        }
    }

    public static LinkUpArgs deserializeLinkUpArgs(final String json)
    {
        return JsonUtils.parseObject(
            json,
            new MulticastFunction<LinkUpArgs>()
            {
                @Override
                public LinkUpArgs invoke()
                {
                    try { return Serializer.createLinkUpArgs(); } catch (Exception ex) { }
                    return null;
                }
            },
            new StringPairCallback<LinkUpArgs>()
            {
                @Override
                public void invoke(LinkUpArgs obj, String name, String value)
                {
                    // The LinkUpArgs callback is empty, so the reader returns only the factory's
                    // defaults.
                    try { Serializer.deserializeLinkUpArgsCallback(obj, name, value); } catch (Exception ex) { }
                }
            });
    }

    /* package */ static void deserializeLinkUpArgsCallback(LinkUpArgs obj, String name, String value)
    {
    }

    public static OfferAnswer deserializeOfferAnswer(final String json)
    {
        return JsonUtils.parseObject(
            json,
            new MulticastFunction<OfferAnswer>()
            {
                @Override
                public OfferAnswer invoke()
                {
                    try { return Serializer.createOfferAnswer(); } catch (Exception ex) { }
                    return null;
                }
            },
            new StringPairCallback<OfferAnswer>()
            {
                @Override
                public void invoke(OfferAnswer obj, String name, String value)
                {
                    try { Serializer.deserializeOfferAnswerCallback(obj, name, value); } catch (Exception ex) { }
                }
            });
    }

    /* package */ static void deserializeOfferAnswerCallback(OfferAnswer obj, String name, String value)
    {
        // sdpMessage and tieBreaker are stored unquoted. serializeOfferAnswerCallback omits either
        // one when null, and the field then keeps its constructed value here.
        if (name == null ? false :
            name == null ? "sdpMessage" == null : name.equals("sdpMessage"))
        {
            obj.setSdpMessage(JsonUtils.unquote(value));
            return;
        }

        if (name == null ? false :
            name == null ? "tieBreaker" == null : name.equals("tieBreaker"))
        {
            obj.setTieBreaker(JsonUtils.unquote(value));
            return;
        }

        if (name == null ? false :
            name == null ? "isOffer" == null : name.equals("isOffer"))
        {
            // Parses the value twice. A missing or unparseable boolean sets isOffer to false here,
            // unlike the LinkDownArgs flags, which are left untouched in that case.
            obj.setIsOffer(JsonUtils.parseBoolean(value).hasValue() && JsonUtils.parseBoolean(value).getValue());
            return;
        }
    }

    /**
     * Names must match serializeProtocol; rtp and sctp are the only accepted values, and any other
     * throws.
     */
    public static StreamProtocol deserializeProtocol(String json) throws Exception
    {
        String str = JsonUtils.unquote(json);
        switch (str)
        {
            case "rtp":
                return StreamProtocol.Rtp;
            case "sctp":
                return StreamProtocol.Sctp;
            default:
                throw new Exception("Unknown stream protocol.");
        }
    }

    /**
     * Names must match serializeRtpMode. Anything other than basic or extended throws; the
     * deserializeStream callback wrapper catches it, leaving rtpMode as constructed.
     */
    public static RtpMode deserializeRtpMode(String json) throws Exception
    {
        String str = JsonUtils.unquote(json);
        switch (str)
        {
            case "basic":
                return RtpMode.Basic;
            case "extended":
                return RtpMode.Extended;
            default:
                throw new Exception("Unknown RTP mode.");
        }
    }

    /**
     * Reads one Stream. The factory can hand the parser null, because createStream is declared to
     * throw.
     */
    public static Stream deserializeStream(final String json)
    {
        return JsonUtils.parseObject(
            json,
            new MulticastFunction<Stream>()
            {
                @Override
                public Stream invoke()
                {
                    try { return Serializer.createStream(); } catch (Exception ex) { }
                    return null;
                }
            },
            new StringPairCallback<Stream>()
            {
                @Override
                public void invoke(Stream obj, String name, String value)
                {
                    try { Serializer.deserializeStreamCallback(obj, name, value); } catch (Exception ex) { }
                }
            });
    }

    public static Stream[] deserializeStreamArray(final String json)
    {
        // Stream arrays are read with parseSerializableList rather than the parseObjectList used
        // for candidates. Both get the same factory and callback as the matching single-object
        // reader.
        ArrayList<Stream> list = JsonUtils.parseSerializableList(
            json,
            new MulticastFunction<Stream>()
            {
                @Override
                public Stream invoke()
                {
                    try { return Serializer.createStream(); } catch (Exception ex) { }
                    return null;
                }
            },
            new StringPairCallback<Stream>()
            {
                @Override
                public void invoke(Stream obj, String name, String value)
                {
                    try { Serializer.deserializeStreamCallback(obj, name, value); } catch (Exception ex) { }
                }
            });
        // As with candidates, a null list from the parser becomes a null array, not an empty one.
        if (list == null)
        {
            return null;
        }
        return list.toArray(new Stream[0]);
    }

    /* package */ static void deserializeStreamCallback(Stream obj, String name, String value) throws Exception
    {
        // This callback calls name.equals directly, so a null name throws NullPointerException.
        // That exception, like those from the enum readers, reaches the wrapper in
        // deserializeStream, which drops it and leaves the field unset.
        if (name.equals("type"))
        {
            obj.setType(deserializeStreamType(value));
            return;
        }

        if (name.equals("protocol"))
        {
            // An unknown protocol name throws out of this callback, and the wrapper drops the
            // exception, so the other stream properties are still applied.
            obj.setProtocol(deserializeProtocol(value));
            return;
        }

        if (name.equals("rtpMode"))
        {
            obj.setRtpMode(deserializeRtpMode(value));
            return;
        }

        if (name.equals("offerDtls"))
        {
            // Reads the parsed boolean through getValue without a hasValue check. Any exception
            // this raises is dropped by the wrapper, leaving offerDtls as constructed.
            obj.setOfferDtls(JsonUtils.parseBoolean(value).getValue());
            return;
        }

        if (name.equals("multiplexRtpRtcp"))
        {
            obj.setMultiplexRtpRtcp(JsonUtils.parseBoolean(value).getValue());
            return;
        }

        if (name.equals("encryptionModes"))
        {
            // encryptionModes arrives as a bracketed list of names, split on commas by
            // deserializeEncryptionModeArray. The formats key below holds an array of objects and
            // is read by deserializeStreamFormatArray.
            obj.setEncryptionModes(deserializeEncryptionModeArray(value));
            return;
        }

        if (name.equals("formats"))
        {
            obj.setFormats(deserializeStreamFormatArray(value));
            return;
        }

        if (name.equals("maxQueuedPackets"))
        {
            // Unwrapped with getValue, the counterpart of the NullableInt wrapper
            // serializeStreamCallback uses when writing this value.
            obj.setMaxQueuedPackets(JsonUtils.parseInt(value).getValue());
            return;
        }

        if (name.equals("encryptionRole"))
        {
            obj.setEncryptionRole(deserializeEncryptionRole(value));
            return;
        }
    }

    public static StreamFormat deserializeStreamFormat(final String json)
    {
        // Reads one StreamFormat. The array form below uses parseSerializableList, as the Stream
        // array does.
        return JsonUtils.parseObject(
            json,
            new MulticastFunction<StreamFormat>()
            {
                @Override
                public StreamFormat invoke()
                {
                    try { return Serializer.createStreamFormat(); } catch (Exception ex) { }
                    return null;
                }
            },
            new StringPairCallback<StreamFormat>()
            {
                @Override
                public void invoke(StreamFormat obj, String name, String value)
                {
                    try { Serializer.deserializeStreamFormatCallback(obj, name, value); } catch (Exception ex) { }
                }
            });
    }

    public static StreamFormat[] deserializeStreamFormatArray(final String json)
    {
        ArrayList<StreamFormat> list = JsonUtils.parseSerializableList(
            json,
            new MulticastFunction<StreamFormat>()
            {
                @Override
                public StreamFormat invoke()
                {
                    try { return Serializer.createStreamFormat(); } catch (Exception ex) { }
                    return null;
                }
            },
            new StringPairCallback<StreamFormat>()
            {
                @Override
                public void invoke(StreamFormat obj, String name, String value)
                {
                    try { Serializer.deserializeStreamFormatCallback(obj, name, value); } catch (Exception ex) { }
                }
            });
        // A null list from the parser is passed on as null, so a stream whose formats text fails
        // to parse ends up with null formats.
        if (list == null)
        {
            return null;
        }
        return list.toArray(new StreamFormat[0]);
    }

    /* package */ static void deserializeStreamFormatCallback(StreamFormat obj, String name, String value)
    {
        if (name == null ? false :
            name == null ? "payloadType" == null : name.equals("payloadType"))
        {
            // payloadType and clockRate go through parseInt(...).getValue(), matching the
            // NullableInt-wrapped ints that serializeStreamFormatCallback writes.
            obj.setPayloadType(JsonUtils.parseInt(value).getValue());
            return;
        }

        if (name == null ? false :
            name == null ? "encodingName" == null : name.equals("encodingName"))
        {
            // encodingName and encodingParameters are stored unquoted. The writer includes them
            // only when non-null, so an absent key leaves the field as constructed.
            obj.setEncodingName(JsonUtils.unquote(value));
            return;
        }

        if (name == null ? false :
            name == null ? "clockRate" == null : name.equals("clockRate"))
        {
            obj.setClockRate(JsonUtils.parseInt(value).getValue());
            return;
        }

        if (name == null ? false :
            name == null ? "encodingParameters" == null : name.equals("encodingParameters"))
        {
            obj.setEncodingParameters(JsonUtils.unquote(value));
            return;
        }
    }

    public static StreamType deserializeStreamType(String json) throws Exception
    {
        String str = JsonUtils.unquote(json);
        // This is an if-chain rather than a switch because two of the names are computed by
        // unscramble on each call, and Java case labels must be constants.
        if (str.equals("application"))
        {
            return StreamType.Application;
        }
        if (str.equals("audio"))
        {
            return StreamType.Audio;
        }
        // The key is scrambledBytes[9], passed as all three unscramble arguments.
        // serializeStreamType uses the identical key for StreamType.Message, so the name compared
        // here is the one written there. equals compares contents, so intern does not change which
        // names match.
        byte messageKey = scrambledBytes[9];
        if (str.equals(unscramble(messageKey, messageKey, messageKey).intern()))
        {
            return StreamType.Message;
        }
        // The Text key is scrambledBytes[12] minus one, the same expression serializeStreamType
        // uses for StreamType.Text.
        byte textKey = (byte) (scrambledBytes[12] - 1);
        if (str.equals(unscramble(textKey, textKey, textKey).intern()))
        {
            return StreamType.Text;
        }
        // A name that matched none of the five throws. The Stream callback wrapper drops this
        // exception, leaving the stream's type as constructed.
        if (!str.equals("video"))
        {
            throw new Exception("Unknown stream type.");
        }
        return StreamType.Video;
    }

    public static StreamType[] deserializeStreamTypeArray(String json) throws Exception
    {
        if (Strings.isNullOrEmpty(json) ||
            (json  == null ? "null" == null : json.equals("null")) ||
            Strings.length(json) < 2 ||
            json.charAt(0) != '[' ||
            json.charAt(Strings.length(json) - 1) != ']')
        {
            return null;
        }

        // Each piece goes through deserializeStreamType, which rebuilds the two computed names on
        // every element.
        String[] items = Strings.split(Strings.substring(json, 1, Strings.length(json) - 2), new char[] { ',' });
        StreamType[] modes = new StreamType[ArrayHelper.length(items)];
        for (int i = 0; i < ArrayHelper.length(items); i++)
        {
            modes[i] = deserializeStreamType(items[i]);
        }

        return modes;
    }

    public static String serializeAcceptArgs(AcceptArgs obj)
    {
        // Shape shared by every object writer: toJsonObject hands the object and a HashMap to the
        // MapWriter. The serializeXCallback then maps each property's key to ready JSON text,
        // whether a quoted string, a boolean, a number or nested object text.
        return JsonUtils.toJsonObject(obj, new MapWriter<AcceptArgs>()
        {
            @Override
            public void invoke(AcceptArgs obj, HashMap<String, String> map)
            {
                // Exceptions from the callback are dropped. Entries put before a failure stay in
                // the map, and the entries after it are missing from the output.
                try { Serializer.serializeAcceptArgsCallback(obj, map); } catch (Exception ex) { }
            }
        });
    }

    /* package */ static void serializeAcceptArgsCallback(AcceptArgs obj, HashMap<String, String> map)
    {
        if (obj.getOfferAnswer() != null)
        {
            // Stored as OfferAnswer.toJson text, which deserializeAcceptArgsCallback passes back
            // to OfferAnswer.fromJson. When the offer/answer is null the key is omitted, and the
            // reader keeps the OfferAnswer that acceptAcceptArgs created.
            HashMapUtil.asMap(map).put("offerAnswer", OfferAnswer.toJson(obj.getOfferAnswer()));
        }
    }

    public static String serializeAcceptCompleteArgs(AcceptCompleteArgs obj)
    {
        return JsonUtils.toJsonObject(obj, new MapWriter<AcceptCompleteArgs>()
        {
            @Override
            public void invoke(AcceptCompleteArgs obj, HashMap<String, String> map)
            {
                try { Serializer.serializeAcceptCompleteArgsCallback(obj, map); } catch (Exception ex) { }
            }
        });
    }

    /* package */ static void serializeAcceptCompleteArgsCallback(AcceptCompleteArgs obj, HashMap<String, String> map)
    {
        if (obj.getOfferAnswer() != null)
        {
            HashMapUtil.asMap(map).put("offerAnswer", OfferAnswer.toJson(obj.getOfferAnswer()));
        }
    }

    public static String serializeAcceptFailureArgs(AcceptFailureArgs obj)
    {
        return JsonUtils.toJsonObject(obj, new MapWriter<AcceptFailureArgs>()
        {
            @Override
            public void invoke(AcceptFailureArgs obj, HashMap<String, String> map)
            {
                try { Serializer.serializeAcceptFailureArgsCallback(obj, map); } catch (Exception ex) { }
            }
        });
    }

    /* package */ static void serializeAcceptFailureArgsCallback(AcceptFailureArgs obj, HashMap<String, String> map)
    {
        if (obj.getOfferAnswer() != null)
        {
            HashMapUtil.asMap(map).put("offerAnswer", OfferAnswer.toJson(obj.getOfferAnswer()));
        }

        if (obj.getException() != null)
        {
            // Only getMessage is written, quoted; the reader rebuilds a plain Exception from that
            // text alone.
            HashMapUtil.asMap(map).put("exceptionMessage", JsonUtils.quoteString(obj.getException().getMessage()));
        }
    }

    public static String serializeAcceptSuccessArgs(AcceptSuccessArgs obj)
    {
        return JsonUtils.toJsonObject(obj, new MapWriter<AcceptSuccessArgs>()
        {
            @Override
            public void invoke(AcceptSuccessArgs obj, HashMap<String, String> map)
            {
                try { Serializer.serializeAcceptSuccessArgsCallback(obj, map); } catch (Exception ex) { }
            }
        });
    }

    /* package */ static void serializeAcceptSuccessArgsCallback(AcceptSuccessArgs obj, HashMap<String, String> map)
    {
        if (obj.getOfferAnswer() != null)
        {
            HashMapUtil.asMap(map).put("offerAnswer", OfferAnswer.toJson(obj.getOfferAnswer()));
        }
    }

    public static String serializeCandidate(Candidate obj)
    {
        return JsonUtils.toJsonObject(obj, new MapWriter<Candidate>()
        {
            @Override
            public void invoke(Candidate obj, HashMap<String, String> map)
            {
                try { Serializer.serializeCandidateCallback(obj, map); } catch (Exception ex) { }
            }
        });
    }

    public static String serializeCandidateArray(Candidate[] objs)
    {
        // toJsonArray gets the same callback as serializeCandidate, so every element is written
        // with the same keys that deserializeCandidateArray reads back.
        return JsonUtils.toJsonArray(objs, new MapWriter<Candidate>()
        {
            @Override
            public void invoke(Candidate obj, HashMap<String, String> map)
            {
                try { Serializer.serializeCandidateCallback(obj, map); } catch (Exception ex) { }
            }
        });
    }

    /* package */ static void serializeCandidateCallback(Candidate obj, HashMap<String, String> map)
    {
        String tempString = obj.getSdpCandidateAttribute();
        if (tempString != null)
        {
            // The a= prefix is added when writing too. An attribute held as "candidate:1 1 udp" is
            // written as "a=candidate:1 1 udp", and the reader stores it unchanged. A null
            // attribute leaves the key out.
            String a = !tempString.startsWith("a=") ? Strings.concat("a=", tempString) : tempString;
            HashMapUtil.asMap(map).put("sdpCandidateAttribute", JsonUtils.quoteString(a));
        }

        // sdpMediaIndex is written on every call, even when the attribute key is left out.
        HashMapUtil.asMap(map).put("sdpMediaIndex", JsonUtils.toJsonInt(obj.getSdpMediaIndex()));
    }

    public static String serializeCandidateMode(CandidateMode obj)
    {
        String val = null;
        // These names must stay identical to the cases in deserializeCandidateMode. A value that
        // matches neither branch leaves val null before quoting.
        if (obj == CandidateMode.Early)
        {
            val = "early";
        }
        else if (obj == CandidateMode.Late)
        {
            val = "late";
        }
        return JsonUtils.quoteString(val);
    }

    public static String serializeCandidateModeArray(CandidateMode[] objs)
    {
        // Builds one string per element with serializeCandidateMode and joins them with commas
        // inside brackets. Two elements give "[" + first + "," + second + "]", the form
        // deserializeCandidateModeArray splits apart again.
        String[] strs = new String[ArrayHelper.length(objs)];
        for (int i = 0; i < ArrayHelper.length(objs); i++)
        {
            strs[i] = serializeCandidateMode(objs[i]);
        }

        return Strings.concat("[", Strings.join(",", strs), "]");
    }

    public static String serializeCandidateType(CandidateType obj)
    {
        String val = null;
        // Counterpart of deserializeCandidateType; these three names must stay in step with its
        // cases.
        if (obj == CandidateType.Private)
        {
            val = "private";
        }
        else if (obj == CandidateType.Public)
        {
            val = "public";
        }
        else if (obj == CandidateType.Relay)
        {
            val = "relay";
        }
        return JsonUtils.quoteString(val);
    }

    public static String serializeCandidateTypeArray(CandidateType[] objs)
    {
        // Same bracket-and-comma layout as serializeCandidateModeArray, read back by
        // deserializeCandidateTypeArray.
        String[] strs = new String[ArrayHelper.length(objs)];
        for (int i = 0; i < ArrayHelper.length(objs); i++)
        {
            strs[i] = serializeCandidateType(objs[i]);
        }

        return Strings.concat("[", Strings.join(",", strs), "]");
    }

    public static String serializeCloseArgs(CloseArgs obj)
    {
        return JsonUtils.toJsonObject(obj, new MapWriter<CloseArgs>()
        {
            @Override
            public void invoke(CloseArgs obj, HashMap<String, String> map)
            {
                try { Serializer.serializeCloseArgsCallback(obj, map); } catch (Exception ex) { }
            }
        });
    }

    /* package */ static void serializeCloseArgsCallback(CloseArgs obj, HashMap<String, String> map)
    {
        if (obj.getReason() != null)
        {
            // reason is omitted when null, and the reader then leaves it as constructed.
            HashMapUtil.asMap(map).put("reason", JsonUtils.quoteString(obj.getReason()));
        }
    }

    public static String serializeCloseCompleteArgs(CloseCompleteArgs obj)
    {
        return JsonUtils.toJsonObject(obj, new MapWriter<CloseCompleteArgs>()
        {
            @Override
            public void invoke(CloseCompleteArgs obj, HashMap<String, String> map)
            {
                try { Serializer.serializeCloseCompleteArgsCallback(obj, map); } catch (Exception ex) { }
            }
        });
    }

    /* package */ static void serializeCloseCompleteArgsCallback(CloseCompleteArgs obj, HashMap<String, String> map)
    {
        if (obj.getReason() != null)
        {
            HashMapUtil.asMap(map).put("reason", JsonUtils.quoteString(obj.getReason()));
        }

        // Writes only the exception's message, under the same exceptionMessage key that the
        // failure args and LinkDownArgs use.
        if (obj.getException() != null)
        {
            HashMapUtil.asMap(map).put("exceptionMessage", JsonUtils.quoteString(obj.getException().getMessage()));
        }
    }

    public static String serializeCreateArgs(CreateArgs obj)
    {
        // The CreateArgs callback is empty, so the output object has no properties.
        return JsonUtils.toJsonObject(obj, new MapWriter<CreateArgs>()
        {
            @Override
            public void invoke(CreateArgs obj, HashMap<String, String> map)
            {
                try { Serializer.serializeCreateArgsCallback(obj, map); } catch (Exception ex) { }
            }
        });
    }

    /* package */ static void serializeCreateArgsCallback(CreateArgs obj, HashMap<String, String> map)
    {
    }

    public static String serializeCreateCompleteArgs(CreateCompleteArgs obj)
    {
        return JsonUtils.toJsonObject(obj, new MapWriter<CreateCompleteArgs>()
        {
            @Override
            public void invoke(CreateCompleteArgs obj, HashMap<String, String> map)
            {
                try { Serializer.serializeCreateCompleteArgsCallback(obj, map); } catch (Exception ex) { }
            }
        });
    }

    /* package */ static void serializeCreateCompleteArgsCallback(CreateCompleteArgs obj, HashMap<String, String> map)
    {
    }

    public static String serializeCreateFailureArgs(CreateFailureArgs obj)
    {
        return JsonUtils.toJsonObject(obj, new MapWriter<CreateFailureArgs>()
        {
            @Override
            public void invoke(CreateFailureArgs obj, HashMap<String, String> map)
            {
                try { Serializer.serializeCreateFailureArgsCallback(obj, map); } catch (Exception ex) { }
            }
        });
    }

    /* package */ static void serializeCreateFailureArgsCallback(CreateFailureArgs obj, HashMap<String, String> map)
    {
        if (obj.getException() != null)
        {
            // Only the message is written; deserializeCreateFailureArgsCallback turns it back into
            // a plain Exception.
            HashMapUtil.asMap(map).put("exceptionMessage", JsonUtils.quoteString(obj.getException().getMessage()));
        }
    }

    public static String serializeCreateSuccessArgs(CreateSuccessArgs obj)
    {
        return JsonUtils.toJsonObject(obj, new MapWriter<CreateSuccessArgs>()
        {
            @Override
            public void invoke(CreateSuccessArgs obj, HashMap<String, String> map)
            {
                try { Serializer.serializeCreateSuccessArgsCallback(obj, map); } catch (Exception ex) { }
            }
        });
    }

    /* package */ static void serializeCreateSuccessArgsCallback(CreateSuccessArgs obj, HashMap<String, String> map)
    {
        if (obj.getOfferAnswer() != null)
        {
            HashMapUtil.asMap(map).put("offerAnswer", OfferAnswer.toJson(obj.getOfferAnswer()));
        }
    }

    public static String serializeEncryptionMode(EncryptionMode obj)
    {
        String val = null;
        // Counterpart of deserializeEncryptionMode: Default is written as aes128Strong and Null as
        // null, the names that reader expects.
        if (obj == EncryptionMode.Null)
        {
            val = "null";
        }
        else if (obj == EncryptionMode.Default)
        {
            val = "aes128Strong";
        }
        else if (obj == EncryptionMode.Aes128Weak)
        {
            val = "aes128Weak";
        }
        else if (obj == EncryptionMode.NullStrong)
        {
            val = "nullStrong";
        }
        else if (obj == EncryptionMode.NullWeak)
        {
            val = "nullWeak";
        }
        return JsonUtils.quoteString(val);
    }

    public static String serializeEncryptionModeArray(EncryptionMode[] objs)
    {
        // Writes the bracketed, comma-joined list that deserializeEncryptionModeArray splits when
        // reading a stream's encryptionModes.
        String[] strs = new String[ArrayHelper.length(objs)];
        for (int i = 0; i < ArrayHelper.length(objs); i++)
        {
            strs[i] = serializeEncryptionMode(objs[i]);
        }

        return Strings.concat("[", Strings.join(",", strs), "]");
    }

    public static String serializeEncryptionRole(EncryptionRole obj)
    {
        String val = null;
        // Default is written as actpass, the name that deserializeEncryptionRole maps back to
        // Default.
        if (obj == EncryptionRole.Active)
        {
            val = "active";
        }
        else if (obj == EncryptionRole.Passive)
        {
            val = "passive";
        }
        else if (obj == EncryptionRole.Default)
        {
            val = "actpass";
        }
        return JsonUtils.quoteString(val);
    }

    public static String serializeEncryptionRoleArray(EncryptionRole[] objs)
    {
        // Same bracket-and-comma layout as the other enum-array writers, read back by
        // deserializeEncryptionRoleArray.
        String[] strs = new String[ArrayHelper.length(objs)];
        for (int i = 0; i < ArrayHelper.length(objs); i++)
        {
            strs[i] = serializeEncryptionRole(objs[i]);
        }

        return Strings.concat("[", Strings.join(",", strs), "]");
    }

    public static String serializeLinkCandidateArgs(LinkCandidateArgs obj)
    {
        return JsonUtils.toJsonObject(obj, new MapWriter<LinkCandidateArgs>()
        {
            @Override
            public void invoke(LinkCandidateArgs obj, HashMap<String, String> map)
            {
                try { Serializer.serializeLinkCandidateArgsCallback(obj, map); } catch (Exception ex) { }
            }
        });
    }

    /* package */ static void serializeLinkCandidateArgsCallback(LinkCandidateArgs obj, HashMap<String, String> map)
    {
        if (obj.getCandidate() != null)
        {
            // Nested as Candidate.toJson text, the form that deserializeLinkCandidateArgsCallback
            // passes to Candidate.fromJson.
            HashMapUtil.asMap(map).put("candidate", Candidate.toJson(obj.getCandidate()));
        }
    }

    public static String serializeLinkDownArgs(LinkDownArgs obj)
    {
        return JsonUtils.toJsonObject(obj, new MapWriter<LinkDownArgs>()
        {
            @Override
            public void invoke(LinkDownArgs obj, HashMap<String, String> map)
            {
                try { Serializer.serializeLinkDownArgsCallback(obj, map); } catch (Exception ex) { }
            }
        });
    }

    /* package */ static void serializeLinkDownArgsCallback(LinkDownArgs obj, HashMap<String, String> map)
    {
        if (obj.getException() != null)
        {
            // The exception message is optional. The five flags after it are written on every
            // call, each wrapped in a Flag before toJsonBoolean.
            HashMapUtil.asMap(map).put("exceptionMessage", JsonUtils.quoteString(obj.getException().getMessage()));
        }

        HashMapUtil.asMap(map).put("timedOut", JsonUtils.toJsonBoolean(new Flag(obj.getTimedOut())));
        HashMapUtil.asMap(map).put("isSwitchingRoles", JsonUtils.toJsonBoolean(new Flag(obj.getIsSwitchingRoles())));
        HashMapUtil.asMap(map).put("deadStreamDetected", JsonUtils.toJsonBoolean(new Flag(obj.getDeadStreamDetected())));
        HashMapUtil.asMap(map).put("relayFailureDetected", JsonUtils.toJsonBoolean(new Flag(obj.getRelayFailureDetected())));
        HashMapUtil.asMap(map).put("newOfferReceived", JsonUtils.toJsonBoolean(new Flag(obj.getNewOfferReceived())));
    }

    public static String serializeLinkInitArgs(LinkInitArgs obj)
    {
        return JsonUtils.toJsonObject(obj, new MapWriter<LinkInitArgs>()
        {
            @Override
            public void invoke(LinkInitArgs obj, HashMap<String, String> map)
            {
                try { Serializer.serializeLinkInitArgsCallback(obj, map); } catch (Exception ex) { }
            }
        });
    }

    /* package */ static void serializeLinkInitArgsCallback(LinkInitArgs obj, HashMap<String, String> map)
    {
        // initiator is written on every call, wrapped in a Flag like the LinkDownArgs booleans.
        HashMapUtil.asMap(map).put("initiator", JsonUtils.toJsonBoolean(new Flag(obj.getInitiator())));
    }

    public static String serializeLinkOfferAnswerArgs(LinkOfferAnswerArgs obj)
    {
        return JsonUtils.toJsonObject(obj, new MapWriter<LinkOfferAnswerArgs>()
        {
            @Override
            public void invoke(LinkOfferAnswerArgs obj, HashMap<String, String> map)
            {
                try { Serializer.serializeLinkOfferAnswerArgsCallback(obj, map); } catch (Exception ex) { }
            }
        });
    }

    /* package */ static void serializeLinkOfferAnswerArgsCallback(LinkOfferAnswerArgs obj, HashMap<String, String> map)
    {
        if (obj.getOfferAnswer() != null)
        {
            // Omitted when null; the reader then keeps the field as LinkOfferAnswerArgs was
            // constructed.
            HashMapUtil.asMap(map).put("offerAnswer", OfferAnswer.toJson(obj.getOfferAnswer()));
        }
    }

    public static String serializeLinkUpArgs(LinkUpArgs obj)
    {
        return JsonUtils.toJsonObject(obj, new MapWriter<LinkUpArgs>()
        {
            @Override
            public void invoke(LinkUpArgs obj, HashMap<String, String> map)
            {
                try { Serializer.serializeLinkUpArgsCallback(obj, map); } catch (Exception ex) { }
            }
        });
    }

    /* package */ static void serializeLinkUpArgsCallback(LinkUpArgs obj, HashMap<String, String> map)
    {
    }

    public static String serializeOfferAnswer(OfferAnswer obj)
    {
        return JsonUtils.toJsonObject(obj, new MapWriter<OfferAnswer>()
        {
            @Override
            public void invoke(OfferAnswer obj, HashMap<String, String> map)
            {
                try { Serializer.serializeOfferAnswerCallback(obj, map); } catch (Exception ex) { }
            }
        });
    }

    /* package */ static void serializeOfferAnswerCallback(OfferAnswer obj, HashMap<String, String> map)
    {
        if (obj.getSdpMessage() != null)
        {
            HashMapUtil.asMap(map).put("sdpMessage", JsonUtils.quoteString(obj.getSdpMessage()));
        }

        if (obj.getTieBreaker() != null)
        {
            HashMapUtil.asMap(map).put("tieBreaker", JsonUtils.quoteString(obj.getTieBreaker()));
        }

        // isOffer is written on every call, while sdpMessage and tieBreaker above are omitted when
        // null.
        HashMapUtil.asMap(map).put("isOffer", JsonUtils.toJsonBoolean(new Flag(obj.getIsOffer())));
    }

    public static String serializeProtocol(StreamProtocol obj)
    {
        String val = null;
        // Counterpart of deserializeProtocol; rtp and sctp must match its cases exactly.
        if (obj == StreamProtocol.Rtp)
        {
            val = "rtp";
        }
        else if (obj == StreamProtocol.Sctp)
        {
            val = "sctp";
        }
        return JsonUtils.quoteString(val);
    }

    /**
     * Every method here is static, and the constructor sets nothing.
     */
    public Serializer()
    {
    }

    public static String serializeRtpMode(RtpMode obj)
    {
        String val = null;
        // Counterpart of deserializeRtpMode; basic and extended must match its cases.
        if (obj == RtpMode.Basic)
        {
            val = "basic";
        }
        else if (obj == RtpMode.Extended)
        {
            val = "extended";
        }
        return JsonUtils.quoteString(val);
    }

    public static String serializeStream(Stream obj)
    {
        return JsonUtils.toJsonObject(obj, new MapWriter<Stream>()
        {
            @Override
            public void invoke(Stream obj, HashMap<String, String> map)
            {
                try { Serializer.serializeStreamCallback(obj, map); } catch (Exception ex) { }
            }
        });
    }

    public static String serializeStreamArray(Stream[] objs)
    {
        // Gets the same callback as serializeStream, so each element is written with the keys
        // deserializeStreamArray reads.
        return JsonUtils.toJsonArray(objs, new MapWriter<Stream>()
        {
            @Override
            public void invoke(Stream obj, HashMap<String, String> map)
            {
                try { Serializer.serializeStreamCallback(obj, map); } catch (Exception ex) { }
            }
        });
    }

    /* package */ static void serializeStreamCallback(Stream obj, HashMap<String, String> map)
    {
        // type, protocol, rtpMode and encryptionRole are written without a null check. A value
        // matching none of a serializer's branches is quoted as null.
        HashMapUtil.asMap(map).put("type", Serializer.serializeStreamType(obj.getType()));
        HashMapUtil.asMap(map).put("protocol", Serializer.serializeProtocol(obj.getProtocol()));
        HashMapUtil.asMap(map).put("rtpMode", Serializer.serializeRtpMode(obj.getRtpMode()));
        // The two booleans are wrapped in Flag, and deserializeStreamCallback reads them back with
        // parseBoolean(...).getValue().
        HashMapUtil.asMap(map).put("offerDtls", JsonUtils.toJsonBoolean(new Flag(obj.getOfferDtls())));
        HashMapUtil.asMap(map).put("multiplexRtpRtcp", JsonUtils.toJsonBoolean(new Flag(obj.getMultiplexRtpRtcp())));

        if (obj.getEncryptionModes() != null)
        {
            // encryptionModes and formats are omitted when null; the reader then leaves them as
            // the Stream constructor set them.
            HashMapUtil.asMap(map).put("encryptionModes", Serializer.serializeEncryptionModeArray(obj.getEncryptionModes()));
        }

        if (obj.getFormats() != null)
        {
            // formats is written as an array of objects by serializeStreamFormatArray, not as the
            // comma-joined name list used for encryptionModes.
            HashMapUtil.asMap(map).put("formats", Serializer.serializeStreamFormatArray(obj.getFormats()));
        }

        // The int is wrapped in NullableInt before toJsonInt, and the reader unwraps it with
        // getValue.
        HashMapUtil.asMap(map).put("maxQueuedPackets", JsonUtils.toJsonInt(new NullableInt(obj.getMaxQueuedPackets())));
        HashMapUtil.asMap(map).put("encryptionRole", Serializer.serializeEncryptionRole(obj.getEncryptionRole()));
    }

    public static String serializeStreamFormat(StreamFormat obj)
    {
        return JsonUtils.toJsonObject(obj, new MapWriter<StreamFormat>()
        {
            @Override
            public void invoke(StreamFormat obj, HashMap<String, String> map)
            {
                try { Serializer.serializeStreamFormatCallback(obj, map); } catch (Exception ex) { }
            }
        });
    }

    public static String serializeStreamFormatArray(StreamFormat[] objs)
    {
        return JsonUtils.toJsonArray(objs, new MapWriter<StreamFormat>()
        {
            @Override
            public void invoke(StreamFormat obj, HashMap<String, String> map)
            {
                try { Serializer.serializeStreamFormatCallback(obj, map); } catch (Exception ex) { }
            }
        });
    }

    /* package */ static void serializeStreamFormatCallback(StreamFormat obj, HashMap<String, String> map)
    {
        // payloadType and clockRate are always written as wrapped ints, while the two string
        // fields below are written only when non-null.
        HashMapUtil.asMap(map).put("payloadType", JsonUtils.toJsonInt(new NullableInt(obj.getPayloadType())));

        if (obj.getEncodingName() != null)
        {
            HashMapUtil.asMap(map).put("encodingName", JsonUtils.quoteString(obj.getEncodingName()));
        }

        HashMapUtil.asMap(map).put("clockRate", JsonUtils.toJsonInt(new NullableInt(obj.getClockRate())));

        if (obj.getEncodingParameters() != null)
        {
            HashMapUtil.asMap(map).put("encodingParameters", JsonUtils.quoteString(obj.getEncodingParameters()));
        }
    }

    public static String serializeStreamType(StreamType obj)
    {
        String val = null;
        // Audio, video and application are literal names. Text and message come from unscramble
        // with the same keys deserializeStreamType uses, so both methods must change together.
        if (obj == StreamType.Audio)
        {
            val = "audio";
        }
        else if (obj == StreamType.Video)
        {
            val = "video";
        }
        else if (obj == StreamType.Text)
        {
            byte textKey = (byte) (scrambledBytes[12] - 1);
            val = unscramble(textKey, textKey, textKey).intern();
        }
        else if (obj == StreamType.Application)
        {
            val = "application";
        }
        else if (obj == StreamType.Message)
        {
            byte messageKey = scrambledBytes[9];
            val = unscramble(messageKey, messageKey, messageKey).intern();
        }
        return JsonUtils.quoteString(val);
    }

    public static String serializeStreamTypeArray(StreamType[] objs)
    {
        // Same bracket-and-comma layout as the other enum-array writers, read back by
        // deserializeStreamTypeArray.
        String[] strs = new String[ArrayHelper.length(objs)];
        for (int i = 0; i < ArrayHelper.length(objs); i++)
        {
            strs[i] = serializeStreamType(objs[i]);
        }

        return Strings.concat("[", Strings.join(",", strs), "]");
    }

    // Rebuilds a string stored in scrambledBytes.
    private static String unscramble(short offsetSeed, int lengthSeed, byte valueSeed)
    {
        // Callers pass one key for all three parameters. That key sets the start position in the
        // table, the output length and the first output byte.
        byte[] data = scrambledBytes;
        // index is incremented before each table read, so the first byte read is at 7 - 3 ×
        // offsetSeed.
        int index = 6 - offsetSeed * 3;
        // The first output byte is valueSeed × 7 + 109, cut to its low eight bits when stored.
        int value = valueSeed * 7 + 109;
        int position = 0;
        // Output length is 7 - 3 × lengthSeed. A key that makes it negative throws
        // NegativeArraySizeException, and one that makes it zero fails on the first store, since
        // last is then -1.
        int length = 7 - lengthSeed * 3;
        byte[] result = new byte[length];
        int last = length - 1;
        if (data == null)
        {
            value = index + -last;
        }
        while (true)
        {
            index++;
            // The cast keeps only the low eight bits, so value may leave the byte range between
            // steps and still yield a valid stored byte.
            result[position] = (byte) value;
            // The post-increment compares the old position with last, so exactly length bytes are
            // stored before the method returns.
            if (position++ == last)
            {
                // This String constructor turns each byte b into the character with code b & 0xff,
                // with no charset decoding.
                return new String(result, 0);
            }
            // Each next byte is the previous value minus the current table entry. With made-up
            // numbers, a value of 100 and an entry of -5 give 105.
            value += -data[index];
        }
    }
}
