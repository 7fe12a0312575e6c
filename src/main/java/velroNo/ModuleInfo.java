package velroNo;

/**
 * The module that owns a class or an object.
 */
public interface ModuleInfo
{
    /**
     * Printed in hex as the module field of every record.
     */
    long getAddress();
}
