/*
 * Pairs a numeric code with positional arguments and renders them as "error N: text", choosing the
 * text by code. The code field starts at 1 and has no setter, so callers assign it directly;
 * withArgument and withArguments replace the arguments and return the exception for chaining.
 */
package velroNo;

/**
 * An error of the heap dumper: its code tells what failed, its arguments where. The default code
 * is a file that is missing or unreadable, or an overlap given as file and message.
 */
public final class VelroNoException extends RuntimeException
{
    public int code = 1;
    public String[] arguments = new String[0];

    public VelroNoException withArgument(String argument)
    {
        return withArguments(argument);
    }

    public VelroNoException withArguments(String... arguments)
    {
        // The array is stored as given, so changes the caller makes to it later show in the
        // message.
        this.arguments = arguments;
        return this;
    }

    /**
     * Missing positions read as empty text, so code 10 with only two arguments prints "the memory
     * file covers a-b but the heap is -".
     */
    private String argument(int index)
    {
        return index < this.arguments.length ? this.arguments[index] : "";
    }

    @Override
    public String getMessage()
    {
        return "error " + this.code + ": " + text();
    }

    private String text()
    {
        switch (this.code)
        {
            case 2:
                return "cannot write " + argument(0);
            case 5:
                return "option " + argument(0) + " is missing";
            case 6:
                return "cannot read memory file " + argument(0) + ": " + argument(1);
            case 8:
                return argument(0) + " is not an executable ELF file";
            case 9:
                return "cannot read the debug information of " + argument(0) + ": " + argument(1);
            case 10:
                return "the memory file covers " + argument(0) + "-" + argument(1) + " but the heap is " + argument(2)
                    + "-" + argument(3);
            case 11:
                return "memory fault at " + argument(0) + " while dumping the heap: " + argument(1);
            case 12:
                return "reference to " + argument(0) + " (" + argument(1) + "), an address in the heap where no object is";
            case 13:
                return "unexpected failure";
            default:
                // Covers code 1 and every code without a case of its own; arguments {"a.jar", "not
                // found"} give "cannot load a.jar: not found".
                return "cannot load " + String.join(": ", this.arguments);
        }
    }
}
