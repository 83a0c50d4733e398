package unnamed;

import java.io.IOException;
import java.io.ObjectOutput;

import gnu.trove.procedure.TIntObjectProcedure;
import gnu.trove.procedure.TIntProcedure;

/**
 * Writes indices and values to an {@link ObjectOutput}. The write methods
 * may throw IOException, so each call is done in a try block, the
 * exception is kept in {@link #writeException} and false is returned.
 */
class ObjectOutputWriter implements TIntObjectProcedure<Object>, TIntProcedure {

    private final ObjectOutput output;

    /**
     * Holds only the most recent failure. Check it after a write returns false, since a later
     * failure overwrites it.
     */
    IOException writeException;


    ObjectOutputWriter(ObjectOutput output) {
        this.output = output;
    }

    /**
    * Writes the index.
    */
    @Override
    public boolean execute(int idx) {
        try {
            output.writeInt(idx);
        } catch (IOException e) {
            writeException = e;
            return false;
        }
        return true;
    }

    /**
    * Writes the index, then the value.
    */
    @Override
    public boolean execute(int idx, Object value) {
        try {
            // If writeObject fails after writeInt has succeeded, the index is already in the
            // stream and the record is partial.
            output.writeInt(idx);
            output.writeObject(value);
        } catch (IOException e) {
            writeException = e;
            return false;
        }
        return true;
    }
}
