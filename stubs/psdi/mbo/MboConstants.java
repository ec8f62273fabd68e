/*
 * Stand-in for the host framework's interface MboConstants: the access modifiers of setValue,
 * delete and the like (bits that can be added up), and the flags of fields and records.
 */
package psdi.mbo;

public interface MboConstants
{
    /** Access modifiers. */
    long NOVALIDATION = 1L;
    long NOACCESSCHECK = 2L;
    long NOACTION = 8L;
    long NOVALIDATION_AND_NOACTION = NOVALIDATION | NOACTION;

    /** Flags of a field (setFieldFlag), a record or a set (setFlag). */
    long READONLY = 7L;
    long REQUIRED = 8L;
}
