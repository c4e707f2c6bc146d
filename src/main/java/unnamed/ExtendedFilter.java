package unnamed;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Extensible match filter made of an optional matching rule, an optional type, a value and a
 * dnAttributes flag.
 */
public class ExtendedFilter extends ParameterSet {
    
    public ValueHolder2<?> value;
    
    public String matchingRule;
    public String type;

    public boolean dnAttributes = false;
    
    public int encodedLength;

    public byte[] matchingRuleBytes;
    public byte[] typeBytes;

    /**
     * Creates an instance of this class.
     */
    public ExtendedFilter(){
    }

    /**
     * Creates an instance of this class with the specified tag
     * @param tag
     */
    public ExtendedFilter(int tag){
        super(tag);
    }
    
    /**
     * This must run before encode, which reuses encodedLength, matchingRuleBytes and typeBytes.
     * For example, an 8-byte rule with a one-byte length field costs 1+1+8 = 10 bytes.
     */
    @Override
    public int computeLength(){
        encodedLength = 0;
        if(matchingRule != null){
            matchingRuleBytes = ByteUtils2.toUtf8Bytes(matchingRule);
            encodedLength = (1 + Tlv.encodedLength(matchingRuleBytes.length) + matchingRuleBytes.length);
        }
        
        if(type != null){
            typeBytes = ByteUtils2.toUtf8Bytes(type);
            encodedLength += (1 + Tlv.encodedLength(typeBytes.length) + typeBytes.length);
        }
        
        if(value != null){
            byte[] valueBytes = value.getBytes();
            encodedLength += (1 + Tlv.encodedLength(valueBytes.length) + valueBytes.length );
        }
        
        if(dnAttributes) {
            // Tag, length and one value byte for the boolean.
            encodedLength += (1+1+1);
        }
        
        // Adds the outer 0xA9 tag and its length field around the content.
        return 1 + Tlv.encodedLength(encodedLength) + encodedLength;
    }

    @Override
    public ByteBuffer encode(ByteBuffer buffer) throws EncodeException{
        if(buffer == null){
            throw new EncodeException(ErrorMessages.getMessage(ErrorMessages.ERR_04023));
        }
        try{
            buffer.put((byte)0xA9);
            buffer.put(Tlv.encodeInt(encodedLength));

            // A matching rule or a type is required. This check runs after the header is written,
            // so the buffer has already advanced when it fails.
            if(matchingRule == null && type == null){
                throw new EncodeException(ErrorMessages.getMessage(ErrorMessages.ERR_04056));
            }
            
            if(matchingRule != null){
                // Context tags 0x81 to 0x84 mark the rule, type, value and dnAttributes, in that
                // fixed order.
                buffer.put((byte)0x81);
                buffer.put(Tlv.encodeInt(matchingRuleBytes.length));
                buffer.put(matchingRuleBytes);
            }
            
            if(type != null){
                buffer.put((byte)0x82);
                buffer.put(Tlv.encodeInt(typeBytes.length));
                buffer.put(typeBytes);
            }
            
            if(value != null){
                buffer.put((byte)0x83);
                byte[]valueBytes = value.getBytes();
                int length = valueBytes.length;
                buffer.put(Tlv.encodeInt(length));
                // An empty value is encoded as a zero length with no content.
                if(length != 0){
                    buffer.put(valueBytes);
                }
            }
            
            if(dnAttributes){
                buffer.put((byte)0x84);
                buffer.put((byte)1);
                // True is encoded as 0xFF.
                buffer.put((byte)0xFF);
            }
            
        }catch(BufferOverflowException boe){
            throw new EncodeException(ErrorMessages.getMessage(
                ErrorMessages.ERR_04005), boe);
        }
        return buffer;
    }

    /**
     * Retrives the value 
     * @return ValueHolder2
     */
    public ValueHolder2<?> getValue() {
        return value;
    }

    /**
     * Rerives the matching rule
     * @return String
     */
    public String getMatchingRule() {
        return matchingRule;
    }

    /**
     * Retrives the type
     * @return String
     */
    public String getType() {
        return type;
    }

    /**
     * Retrives the dnAttributes flag
     * @return boolean
     */
    public boolean isDnAttributes() {
        return dnAttributes;
    }

    /**
     * Sets the  dnAttributes flag with the specified value
     * @param dnAttributes the value to be set
     */
    public void setDnAttributes(boolean dnAttributes) {
        this.dnAttributes = dnAttributes;
    }

    /**
     * Sets the value with the specified value
     * @param value the value to be set
     */
    public void setValue(ValueHolder2<?> value) {
        this.value = value;
    }

    /**
     * Sets the matching rule with the specified value
     * @param matchingRule the value to be set
     */
    public void setMatchingRule(String matchingRule) {
        this.matchingRule = matchingRule;
    }

    /**
     * Sets the type with the specified value
     * @param type the value to be set
     */
    public void setType(String type) {
        this.type = type;
    }
    
    @Override
    public String toString(){
        // Renders as type[:dn][:rule]:=value. When there is neither a type nor a rule, a fixed
        // message is returned.
        StringBuffer sb = new StringBuffer();
        
        if(type != null){
            sb.append(type);
        }
        
        if(dnAttributes){
            sb.append(":dn");
        }
        
        if(matchingRule != null){
            sb.append(':');
            sb.append(matchingRule);
        }else if(type == null){
            return "Extended Filter wrong syntax";
        }
        
        sb.append(":=");
        sb.append(value);
        
        return sb.toString();
    }
}
