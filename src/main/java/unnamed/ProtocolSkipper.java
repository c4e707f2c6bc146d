/*
 * Reads and discards one value of the given wire type so that the reader is positioned past it.
 * Scalar types are read with the matching reader call, structs are handed to
 * ScalarReader.parseMessage, and lists, sets and maps are walked entry by entry. Each entry is
 * skipped through reader.skip with the element, key or value type taken from the container header.
 * Read errors such as EOFException propagate to the caller.
 */
package unnamed;

import java.io.EOFException;

public class ProtocolSkipper
{
    public static void skip( ProtocolReader reader, BinaryType type ) throws EOFException 
    {
    ProtocolReader.ListTag listTag;//list, set
    ProtocolReader.MapTag map;

        switch( type ) 
        {
        case BT_BOOL:
            reader.readBool();
            break;
            
        case BT_INT8:
            reader.readInt8();
            break;
            
        case BT_UINT8:
            reader.readUInt8();
            break;
            
        case BT_INT16:
            reader.readInt16();
            break;
            
        case BT_UINT16:
            reader.readUInt16();
            break;
            
        case BT_INT32:
            reader.readInt32();
            break;
            
        case BT_UINT32:
            reader.readUInt32();
            break;
            
        case BT_INT64:
            reader.readInt64();
            break;
            
        case BT_UINT64:
            reader.readUInt64();
            break;
            
        case BT_FLOAT:
            reader.readFloat();
            break;
            
        case BT_DOUBLE:
            reader.readDouble();
            break;
            

        case BT_STRING:
            reader.readString();
            break;
            
        case BT_WSTRING:
            reader.readWString();
            break;
            
        case BT_STRUCT:
            ScalarReader.parseMessage( reader );
            break;
            
        case BT_LIST:
        case BT_SET:
            // Declared inside the list case but in scope in the map case too, because all switch
            // cases share one block; each loop assigns it before use.
            int i_;
            listTag = reader.readContainerBegin();
            for( i_ = 0; i_ < listTag.size; i_++ ) 
            {
                reader.skip( listTag.elementType );
            }
            // The end marker must be consumed after the last element, or the next read starts
            // inside the container's trailer.
            reader.readContainerEnd();
            break;
            
        case BT_MAP:
            map = reader.readMapContainerBegin();
            // Each map entry is a key followed by its value, so both are skipped in that order,
            // for example two entries mean four skips.
            for( i_ = 0; i_ < map.size; i_++ ) 
            {
                reader.skip( map.keyType );
                reader.skip( map.valueType );
            }
            reader.readContainerEnd();
            break;
            
        // Any type without a case, including one added to BinaryType later, stops the skip instead
        // of leaving the reader misaligned.
        default:
            throw new IllegalArgumentException( "Unknown type to skip: " + type.toString() );
        }
    }
}
