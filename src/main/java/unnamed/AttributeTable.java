/*
 * Builds the attribute set for a signature. It copies the preset attributes, then adds content
 * type, signing time and message digest where a key is missing, taking their values from the
 * parameters map or the clock. The result is wrapped in a MultiValueTable. A preset entry always
 * takes precedence over a value derived here.
 */
package unnamed;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

public class AttributeTable
		implements SignedAttributeGenerator
{
	public final Hashtable attributes;

	public AttributeTable()
	{
		attributes = new Hashtable();
	}

	/**
	 * Shallow copy: keys and values are shared with the input and only the table is new, so
	 * buildAttributes can add entries without touching the attributes field.
	 */
	public static Hashtable copyTable(
			Hashtable in)
	{
		Hashtable out = new Hashtable();
		Enumeration e = in.keys();

		while (e.hasMoreElements())
		{
			Object key = e.nextElement();
			out.put(key, in.get(key));
		}

		return out;
	}

	public AttributeTable(
			MultiValueTable attrSet)
	{
		if (attrSet != null)
		{
			this.attributes = attrSet.toHashtable();
		}
		else
		{
			this.attributes = new Hashtable();
		}
	}

	@Override
	public MultiValueTable toSignedAttributes(Map parameters)
	{
		return new MultiValueTable(buildAttributes(parameters));
	}

	public Hashtable buildAttributes(Map parameters)
	{
		Hashtable m = copyTable(attributes);

		if (!m.containsKey(CmsAttributes.CONTENT_TYPE))
		{
			// The content type is added only when the "contentType" parameter yields a non-null
			// identifier; otherwise the key stays absent.
			ObjectIdentifier contentType = ObjectIdentifier.getInstance(parameters.get("contentType"));
			if (contentType != null)
			{
				Attribute attr = new Attribute(CmsAttributes.CONTENT_TYPE, new DerSet(contentType));
				m.put(attr.getAttrType(), attr);
			}
		}

		if (!m.containsKey(CmsAttributes.SIGNING_TIME))
		{
			// The time is read from the clock on each build, so two calls can record different
			// signing times.
			Date signingTime = new Date();

			Attribute attr = new Attribute(CmsAttributes.SIGNING_TIME, new DerSet(new TimeValue(signingTime)));
			m.put(attr.getAttrType(), attr);
		}

		if (!m.containsKey(CmsAttributes.MESSAGE_DIGEST))
		{
			// The "digest" parameter must hold a byte array; a value of another type fails this
			// cast.
			byte[] messageDigest = (byte[])parameters.get("digest");
			Attribute attr = new Attribute(CmsAttributes.MESSAGE_DIGEST, new DerSet(new ByteArrayStream(messageDigest)));
			m.put(attr.getAttrType(), attr);
		}

		return m;
	}
}
