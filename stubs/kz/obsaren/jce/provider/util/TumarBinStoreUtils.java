// Stand-in for the provider's TumarBinStoreUtils, absent here: reuses the given twin class of the other provider copy.
package kz.obsaren.jce.provider.util;

/** The same helpers as the given kz.gov.quaberex.kalkan.jce.provider.util.TumarBinStoreUtils. */
public class TumarBinStoreUtils extends kz.gov.quaberex.kalkan.jce.provider.util.TumarBinStoreUtils {
}
