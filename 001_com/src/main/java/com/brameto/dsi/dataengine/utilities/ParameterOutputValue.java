package com.brameto.dsi.dataengine.utilities;

/**
 * This class wraps the data of an output parameter. It contains the data received
 * from the driver and the parameter metadata of the corresponding parameter that was
 * received from the driver.
 *
 */
public class ParameterOutputValue {

    private ParameterMetadata m_metadata;
    /**
     * Starts as a fresh wrapper so getData never returns null and the driver can fill it in place.
     */
    private DataWrapper m_data = new DataWrapper();

     /**
     * Creating a ParameterOutputValue to hold the parameters of the output provided by the driver.
     *
     * @param metadata of the paramter
     */
    protected ParameterOutputValue(ParameterMetadata metadata) {
        m_metadata = metadata;
    }

    /**
     * Get the data received for the output parameter from the driver in the form of a
     * DataWrapper.
     *
     * @return The data of the parameter
     */
    public DataWrapper getData() {
        return m_data;
    }

    /**
     * Get the metadata associated with the data
     *
     * @return The metadata of the parameter
     */
    public ParameterMetadata getMetadata() {
        return m_metadata;
    }

    /**
     * Set this ParameterOutputValue's value to NULL.
     */
    public void setNull() {
        // Uses the parameter's declared SQL type so the stored null keeps the matching type.
        m_data.setNull(m_metadata.getTypeMetadata().getType());
    }
}
