package com.nordelia.auriga.processor;

import com.nordelia.auriga.commons.AurigaLogger;
import com.nordelia.auriga.commons.ErrorCodeTool;
import com.nordelia.auriga.commons.LogLevel;
import com.nordelia.validations.Assert;
import com.nordelia.validations.Scope;

/**
 * <p>An abstract class which adds functionality to easily implement specialized
 * {@code ProcessContext}s.</p>
 *
 */
public abstract class ConcreteProcessContext<ProcessContextKey>
    extends DefaultProcessContext<ProcessContextKey,Object>{

    private static final AurigaLogger LOG =
        new AurigaLogger(ConcreteProcessContext.class);

    private static final long serialVersionUID = 8548349803607974600L;

    /**
     * Decides by priority whether a new error code may replace the current one. The constructor
     * rejects null, so it is always set.
     */
    private final ErrorCodeTool.ErrorCodePriorityFactory factory;

    protected ConcreteProcessContext(ErrorCodeTool.ErrorCodePriorityFactory factoryIn){
        Assert.notNull("Specify the error code priority factory for this " +
                       "instance.",
                       Scope.INPUT,
                       factoryIn);
        this.factory = factoryIn;
    }

    /**
     * @return The Object you want to use for looking up your error code value
     *         inside the {@link ProcessContext}s generic {@link Map}.
     */
    protected abstract ProcessContextKey getErrorCodeKey();

    /**
     * @return The short you want to be returned for the case, that no such
     *         error code value could be found.
     */
    protected abstract short getDefaultErrorCode();

    /**
     * <p>Retrieves the error code for this context and process. If there is no
     * such error code, then the default error code is returned as specified by
     * {@link #getDefaultErrorCode()}.</p>
     *
     * @return The last set error code.
     */
    public final synchronized short getErrorCode(){
        // A stored value that is not a Short, such as an Integer, yields the default code, just
        // like a missing one.
        return getShortValueByKey(getErrorCodeKey(), getDefaultErrorCode());
    }

    /**
     * <p>Sets the new valid error code. Whether an error code is valid can be
     * determined by factory (specified in the constructor) in comparison to
     * the current error code.</p>
     *
     * @return True if setting the error code was successful.
     */
    public final synchronized boolean setErrorCode(short error){
        // The current code falls back to the default code, so even the first code set must outrank
        // the default's priority to be stored.
        boolean result = isValidErrorCodeSuccessor(error);

        if(result){
            // The short is autoboxed to Short, which is the type getErrorCode reads back.
            putObject(getErrorCodeKey(), error);
            LOG.log(LogLevel.DEBUG, "Set error code to ", error, ".");
        } else
            LOG.log(LogLevel.INFO, "Ignore setting error code ", error,
                                   " due to lower priority.");

        return result;
    }
    /**
     * Determines whether or not the given error code is allowed to be set as
     * new error code.
     */
    protected final boolean isValidErrorCodeSuccessor(final short newErrorCode){
        // Called from setErrorCode, which already holds this object's lock. getErrorCode reenters
        // that same lock.
        ErrorCodeTool.ComparableErrorCodePriority currentErrorPriority =
            factory.getErrorCodePriority(getErrorCode());
        ErrorCodeTool.ComparableErrorCodePriority newErrorPriority =
            factory.getErrorCodePriority(newErrorCode);

        return newErrorPriority.isHigherPriorized(currentErrorPriority);
    }

    /**
     * This methods retrieves the value stored under the given key and
     * tries to match it's class to an instance of the class specified. If the
     * stored value can not be matched to the given class, then the default
     * value is returned.
     */
    public final synchronized <ReturnType> ReturnType
        getTypedValueByKey(final ProcessContextKey key,
                           final ReturnType defaultValue,
                           final Class<ReturnType> returnTpeClass){

        Assert.notNull("Specify the key you want to look up as well as the " +
                       "return type class.",
                       Scope.INPUT,
                       key,
                       returnTpeClass);

        final Object value = this.getObjectOrNull(key);
        ReturnType retValue = defaultValue;

        // A missing key and a value of the wrong type both give the default, which may itself be
        // null.
        if(null != value){
            try {
                // Class.cast does no numeric widening, so an Integer 5 stored under the key does
                // not become Short 5 here.
                retValue = returnTpeClass.cast(value);
            } catch (ClassCastException exception) {
                LOG.log(LogLevel.INFO,
                        "ClassCastException by looking up ", key,
                        " - retrieved ", value,
                        " which can not be casted to ", returnTpeClass,
                        ". Default value will be returned.");
            }
        }

        return retValue;
    }

    /**
     * Tries to find a value matching the given key within this
     * {@link ProcessContext}s map. If the value could be retrieved, then
     * it will be casted to return type, else the default value is returned.
     *
     * @param key Inside the {@link ProcessContext}s map.
     * @param defaultValue This will be returned, if something goes wrong during
     *                     retrieval.
     *
     * @return If the matching value could be found and casted to return type,
     *         then the found value, else default value.
     */
    public final short getShortValueByKey(final ProcessContextKey key, final short defaultValue){
        // The default is autoboxed, so the result is never null and shortValue() cannot fail. The
        // same holds for the long variant.
        return getTypedValueByKey(key, defaultValue, Short.class).shortValue();
    }

    /**
     * @see {@link #getShortValueByKey(Object, short)}.
     */
    public final long getLongValueByKey(final ProcessContextKey key, final long defaultValue){
        return getTypedValueByKey(key, defaultValue, Long.class).longValue();
    }

    /**
     * @see {@link #getShortValueByKey(Object, short)}.
     */
    public final String getStringValueByKey(final ProcessContextKey key, final String defaultValue){
        return getTypedValueByKey(key, defaultValue, String.class);
    }

    @Deprecated
    public final String getStringValueByKeyOrNull(final ProcessContextKey key, final String defaultValue){
        // Returns the default, not null, when nothing usable is stored, exactly like
        // getStringValueByKey.
        return getStringValueByKey(key, defaultValue);
    }
}
