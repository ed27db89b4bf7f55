package com.brameto.dsi.dataengine.interfaces.future;

import com.brameto.dsi.dataengine.utilities.SqlTypeWrapper;
import com.brameto.support.exceptions.ErrorException;

import java.sql.SQLException;

public interface IJDBCExecution extends IExecution {

  /**
   * Registration reports its outcome in this return value; the constant names are used as they
   * stand.
   */
  public enum RegistrationResult {
    REGISTRATION_SUCEEDED,
    REGISTERED_TYPE_NOT_SUPPORTED,
    CONVERSION_TO_REGISTERED_TYPE_NOT_SUPPORTED
  };

  /**
   * The outcome is returned as a RegistrationResult, so an unsupported type or conversion is not
   * necessarily thrown as an exception.
   */
  RegistrationResult registerOutParameter(int paramNumber, OutputParameterRegistration paramRegistration) throws SQLException, ErrorException;


  /**
   * Class used to register Output parameters with the IJDBCExecution object. 
  */
  public final class OutputParameterRegistration {

    /**
     * Constructs a OutputParameterRegistration object for registering the given type of
     * output parameter to be registered.
     * 
     * @param sqlType a java.sql.Types type 
     */
    public OutputParameterRegistration(int sqlType) {
      // Plain java.sql.Types codes are stored boxed, which is why m_type is an Object shared with
      // the SQLType constructors.
      this.m_type = sqlType;
      this.m_typeName = null;
      // A null scale means none was given; getScale returns the Integer as is.
      this.m_scale = null;
    }

    /**
     * Constructs a OutputParameterRegistration object containing given type and scale
     * 
     * @param sqlType a java.sql.Types type
     */
    public OutputParameterRegistration(int sqlType, int scale) {
      this.m_type = sqlType;
      this.m_typeName = null;
      this.m_scale = scale;
    }

    /**
     * Constructs a OutputParameterRegistration object for registering a
     * user-defined type of output parameter to be registered.
     * 
     * @param sqlType a java.sql.Types type 
     * @param typeName the fully-qualified name of the user-defined type
     */
    public OutputParameterRegistration(int sqlType, String typeName) {
      this.m_type = sqlType;
      this.m_typeName = typeName;
      this.m_scale = null;
    }

    /**
     * Constructs a OutputParameterRegistration object for registering the given type of
     * output parameter to be registered.
     * 
     * @param sqlType should implement java.sql.SQLType 
     */
    public OutputParameterRegistration(Object sqlType) {
      // Validate before assigning, so no instance ever holds an object that is not a SQLType.
      checkType(sqlType);
      this.m_type = sqlType;
      this.m_typeName = null;
      this.m_scale = null;
    }

    /**
     * Constructs a OutputParameterRegistration object for registering a scale.
     * 
     * @param sqlType should implement java.sql.SQLType
     * @param scale will indicated the scale(precision)
     */
    public OutputParameterRegistration(Object sqlType, int scale) {
      checkType(sqlType);
      this.m_type = sqlType;
      this.m_typeName = null;
      this.m_scale = scale;
    }
    /**
     * Constructs a OutputParameterRegistration object for registering a
     * user-defined type of output parameter to be registered.
     * 
     * @param sqlType should implement java.sql.SQLType
     * @param typeName the fully-qualified name of the user-defined type
     */
    public OutputParameterRegistration(Object sqlType, String typeName) {
      checkType(sqlType);
      this.m_type = sqlType;
      this.m_typeName = typeName;
      this.m_scale = null;
    }

    /**
     * Throws an unchecked RuntimeException, so callers of the constructors need not declare it. A
     * null sqlType gives a NullPointerException here unless isSQLType already returned true for
     * it.
     */
    private void checkType(Object sqlType) {
      if(!SqlTypeWrapper.isSQLType(sqlType)) {
        throw new RuntimeException(String.format("'sqlType' parameter must implement java.sql.SQLType, was of type \"%s\" that did not!", sqlType.getClass().getCanonicalName()));
      }
    }


    public Object getSqlType() {
      return this.m_type;
    }
    public String getTypeName() {
      return this.m_typeName;
    }
    public Integer getScale() {
      return this.m_scale;
    }


    /**
     * All fields are final, so a registration cannot change after it is built.
     */
    private final Object m_type;
    private final String m_typeName;
    private final Integer m_scale;
  }


}
