/*
 * Holds one sort key exactly as given: the attribute type description, the matching rule id and
 * whether the order is reversed. Nothing is checked on construction. The values are read back
 * through the getters, and toString prints all three in one bracketed line.
 */
package unnamed;

/**
 * A sort key of the sort request control: the attribute, the matching rule and the order.
 */
public class SortKey
{
    public String attributeTypeDesc;
    public String matchingRuleId;
    public boolean reverseOrder;

    public SortKey( String attributeTypeDesc, String matchingRuleId, boolean reverseOrder )
    {
        this.attributeTypeDesc = attributeTypeDesc;
        this.matchingRuleId = matchingRuleId;
        this.reverseOrder = reverseOrder;
    }

    public String getAttributeTypeDesc()
    {
        return attributeTypeDesc;
    }

    public String getMatchingRuleId()
    {
        return matchingRuleId;
    }

    public boolean isReverseOrder()
    {
        return reverseOrder;
    }

    @Override
    public String toString()
    {
        return "SortKey [attributeTypeDesc=" + attributeTypeDesc + ", matchingRuleId=" + matchingRuleId + ", reverseOrder=" + reverseOrder + "]";
    }
}
