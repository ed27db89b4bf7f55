package com.brameto.dsi.dataengine.interfaces.future;

import com.brameto.support.exceptions.ErrorException;

/**
 * Callbacks that report, for each parameter set, whether it succeeded, failed, or was not
 * executed.
 */
public interface IOutputConsumer {
    
    /**
     * Retrieve a parameter set to be executed.  
     * 
	 * @throws ErrorException 
     */
    int getNextParameterSet() throws ErrorException;
    
    /**
     * Notify that the executing of the parameter set has failed and the error 
     * has been registered.
     */
    void notifyParameterSetFailed() throws ErrorException;
    
    /**
     * Notify that the executing of the parameter set has succeeded.
     */
    void notifyParameterSetSucceeded() throws ErrorException;

    /**
     * Notify that the parameter set corrisponding with the portion parameter set buffer has not 
     * been be executed, and that executions of results set from this parameter set buffer 
     * should be ignored 
     */
    void notifyParameterSetNotExecuted() throws ErrorException;
}
