package org.apache.pig.piggybank.impl;

import java.io.IOException;

import org.apache.pig.EvalFunc;
import org.apache.pig.FuncSpec;
import org.apache.pig.backend.executionengine.ExecException;
import org.apache.pig.data.Tuple;
import org.apache.pig.impl.logicalLayer.schema.Schema;

/**
 * Abstraction for error detection and catching.
 *
 */

public abstract class ErrorCatchingBase<T> extends EvalFunc<T> {

    final byte retType;


    /**
     * @param retType pig return type of the derived function
     */
    protected ErrorCatchingBase(byte retType) {
        this.retType = retType;
    }

    /**
     * This function turns all exceptions coming from execInner() into a null result, except ExecExceptions,
     * which are rethrown, so that the whole job does not fail if individual records cannot be processed normally.
     * @param input as the {@link org.apache.pig.data.Tuple} on which you wish to operate
     * @return an instance of T, or null if execInner() failed
     * @throws ExecException when execInner() throws one
     */
    @Override
    public T exec(Tuple input) throws ExecException {
        try {
            return execInner(input);
        } catch (Exception e) {
            // Only ExecException escapes. Every other exception becomes a null result for this
            // record, including the RuntimeException from assertInputSizeIs.
            if(e instanceof ExecException) {
                throw(ExecException)e;
            }else{
                return null;
            }
        }
    }

    /**
     * @param input as the {@link org.apache.pig.data.Tuple} on which you wish to operate
     * @return an instance of T
     * @throws IOException if the input cannot be processed
     */
    abstract protected T execInner(Tuple input) throws IOException;

    /**
     * Create a func spec from a set of expected input types.
     *
     * @param types the input types to this func spec
     */
    protected FuncSpec createFuncSpec(byte... types) {
        Schema s = new Schema();

        for (byte aType : types) {
            // Fields are unnamed, so only the types and their order must match the call's
            // arguments.
            s.add(new Schema.FieldSchema(null, aType));
        }

        return new FuncSpec(this.getClass().getName(), s);
    }

    /**
     * @param input a tuple, may be null
     * @param sizes an array of the different allowed sizes
     * @throws RuntimeException if the input size is not one of the allowed sizes
     */
    protected void assertInputSizeIs(Tuple input, int... sizes){
        // A null tuple counts as size 0, so listing 0 among the sizes accepts null input.
        int inSz = input != null ? input.size() : 0;
        for(int i = 0; i < sizes.length; i++) {
            if(inSz == sizes[i])
                return;
        }
        throw new RuntimeException("Unexpected input size '"+inSz+"'");
    }

    /**
     * Makes a proper schema.function_name output schema
     *
     * @param s as the input schema
     * @return a Schema instance
     */
    @Override
    public Schema outputSchema(Schema s) {
        // The single output field uses the lowercased simple class name plus the input schema for
        // its name, and the constructor's retType for its type.
        return new Schema(new Schema.FieldSchema(getSchemaName(this.getClass().getSimpleName().toLowerCase(), s), retType));
    }
}
