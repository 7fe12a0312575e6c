/*
 * Carries a numeric code, set through the chainable withCode, and builds its message from that
 * code only when asked.
 */
package velroNo;

/**
 * An ELF file that cannot be read; the code tells why and the arguments where.
 */
public final class ElfFormatException extends RuntimeException
{
    /**
     * Defaults to 0, so an exception thrown without withCode reads as a bad identification or
     * header.
     */
    public int code;
    public String[] arguments = new String[0];

    public ElfFormatException withCode(int code)
    {
        this.code = code;
        return this;
    }

    @Override
    public String getMessage()
    {
        // No arguments leave where empty; arguments {"a", "b"} give " (section a, b)", which only
        // code 6 and the default case append.
        String where = this.arguments.length == 0 ? "" : " (section " + String.join(", ", this.arguments) + ")";
        switch (this.code)
        {
            case 0:
                return "Not a valid ELF identification or header";
            case 1:
                return "No section name table";
            case 3:
                return "Only ELF32 files are supported";
            case 5:
                return "A section lies in more than one loadable segment";
            case 6:
                return "A section runs past the end of its segment, or a relocation target holds no data" + where;
            case 7:
                return "A section lies in more than one group";
            case 8:
                return "Unsupported group flags";
            case 13:
                return "Relocations without a target section";
            // Codes with no case of their own, such as 2 or 4, fall here and report the bare
            // number.
            default:
                return "Invalid ELF file, code " + this.code + where;
        }
    }
}
