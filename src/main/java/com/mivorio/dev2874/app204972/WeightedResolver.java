/*
 * Pairs a ResolveInfo with a float weight and sorts the heaviest first when weights are
 * non-negative. equals and hashCode look at the weight alone, and toString prints the exact
 * decimal value of the weight.
 */
package com.mivorio.dev2874.app204972;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolver implements Comparable
{
    public WeightedResolver(ResolverOwner resolverOwner, ResolveInfo resolveinfo)
    {
        owner = resolverOwner;
        resolveInfo = resolveinfo;
    }

    final ResolverOwner owner;

    public float weight;
    public final ResolveInfo resolveInfo;

    @Override
    public final int compareTo(Object other)
    {
        WeightedResolver weightedResolver = (WeightedResolver) other;
        // For example, weights 2.0 and 1.0 have bit patterns 0x40000000 and 0x3F800000, so
        // comparing the 2.0 object with the 1.0 one gives a negative result and 2.0 sorts first.
        return Float.floatToIntBits(weightedResolver.weight) - Float.floatToIntBits(weight);
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        WeightedResolver weightedResolver = (WeightedResolver) obj;
        return Float.floatToIntBits(weight) == Float.floatToIntBits(weightedResolver.weight);
    }

    @Override
    public final int hashCode()
    {
        return 31 + Float.floatToIntBits(weight);
    }

    @Override
    public final String toString()
    {
        StringBuilder result = new StringBuilder();
        result.append("[");
        result.append("resolveInfo").append(":").append(resolveInfo.toString());
        // BigDecimal shows the float's exact binary value, so 0.1f prints with many digits.
        result.append("; weight").append(":").append(new BigDecimal(weight));
        result.append("]");
        return result.toString();
    }
}
