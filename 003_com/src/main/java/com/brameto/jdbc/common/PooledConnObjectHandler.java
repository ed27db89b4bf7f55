/*
 * Wraps a pooled connection's JDBC objects in dynamic proxies so that every call passes through
 * these handlers before reaching the real object. wrapConnection builds the connection proxy.
 * Statements created from it are wrapped, with prepared statements getting their own handler.
 * Result sets, arrays, LOBs, SQLXML and structs returned from any wrapped call are wrapped too,
 * and each new handler carries the same pooled connection, DSI connection and parent handlers. An
 * SQLException thrown by a wrapped object goes to the parent statement handler, if any, and then
 * to the parent connection handler, which may report an error to the pooled connection. The
 * connection handle starts out closed, so open must be called before any other non-Object method
 * works.
 */
package com.brameto.jdbc.common;

import com.brameto.dsi.core.interfaces.IConnection;
import com.brameto.dsi.dataengine.interfaces.future.IJDBCArray;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.jdbc.interfaces.IConnectionHandle;
import com.brameto.jdbc.interfaces.IDatabaseMetaData;
import com.brameto.jdbc.interfaces.IJDBCConnection;
import com.brameto.jdbc.interfaces.IJDBCPreparedStatement;
import com.brameto.jdbc.interfaces.IJDBCStatement;
import com.brameto.jdbc.interfaces.IPooledConnection;
import com.brameto.support.exceptions.ExceptionType;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An invocation handler for wrapping objects of a pooled connection. This handler: 1)
 * wraps JDBC objects returned from method calls with objects that implement the
 * same interfaces, and 2) delegates exceptions thrown to the pooled connection
 * for synchronization with other objects.
 */
public class PooledConnObjectHandler<T> implements InvocationHandler
{
    /**
     * Invocation handler for connection handles.
     */
    private static class ConnectionHandler extends PooledConnObjectHandler<IJDBCConnection>
    {
        // cached method references used to recognize the intercepted calls
        private static final Method s_getMetaDataMethod;
        private static final Method s_openMethod;
        private static final Method s_forceCloseMethod;
        static
        {
            try 
            {
                // The static block resolves these once so invoke can match intercepted calls with
                // Method.equals; a missing method becomes a RuntimeException and fails class
                // initialization.
                s_getMetaDataMethod = Connection.class.getDeclaredMethod("getMetaData");
                s_openMethod = IConnectionHandle.class.getDeclaredMethod("open");
                s_forceCloseMethod = IConnectionHandle.class.getDeclaredMethod("forceClose");
            } 
            catch (Exception e) 
            {
                throw new RuntimeException(e);
            }
        }

        /**
         * Starts true, so the handle rejects all non-Object calls other than close and isClosed
         * until open flips it to false.
         */
        private final AtomicBoolean m_isClosed = new AtomicBoolean(true);
        /**
         * Volatile so that once any thread caches the metadata proxy, later callers see it.
         */
        private volatile IDatabaseMetaData m_databaseMetadata = null;
        
        public ConnectionHandler(IJDBCConnection toWrap, IPooledConnection pooledConn)
        {
            // The wrapped connection supplies its own DSI connection, and a null parent is passed
            // because the base constructor makes this handler its own parent connection.
            super(toWrap, pooledConn, toWrap.getDSIConnection(), null);
        }

        /**
         * Called for every SQLException raised by this connection or by any object wrapped beneath
         * it. getAndSet makes sure only the first failure seen on a dead DSI connection marks the
         * handle closed and calls onHandleError, even when several exceptions arrive.
         */
        public void handleException(SQLException exception) throws SQLException
        {
            // catch the case where the connection was hosed by continued errors
            if (!getDSIConnection().isAlive() && !m_isClosed.getAndSet(true))
            {
                getPooledConnection().onHandleError(exception);
            }
        }

        @Override
        protected void invokeCloseMethod(Method method, Object[] args) throws Throwable
        {
            // getAndSet(true) lets only the first close do any work, so a second close on an
            // open-then-closed handle is a no-op; the wrapped connection's own close is not called
            // here.
            if (!m_isClosed.getAndSet(true))
            {
                try
                {
                    getWrapped().closeChildObjects();
                }
                finally
                {
                    // notify the pooled connection even if closing the child
                    // objects fails
                    getPooledConnection().onHandleClose();
                }
            }
        }

        /*
         * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            // open succeeds only when the handle was closed; a second open throws CONNECTION_OPEN,
            // and the flag is left false either way.
            if (method.equals(s_openMethod))
            {
                if (!m_isClosed.getAndSet(false))
                {
                    throw ExceptionConverter.getInstance().toSQLException(
                        JDBCMessageKey.CONNECTION_OPEN,
                        getWrapped().getWarningListener(),
                        ExceptionType.NON_TRANSIENT_CONNECTION);
                }
                return null;
            }
            else if (method.equals(s_forceCloseMethod))
            {
                // forceClose goes straight to the wrapped connection, bypassing this handle's
                // closed flag and the onHandleClose notification done in invokeCloseMethod.
                getWrapped().close();
                return null;
            }
            else if (m_isClosed.get())
            {
                // Allow 'close', 'isClosed' on closed Connection
                if (isCloseMethod(method, args))
                {
                    return null;
                }
                else if (isIsClosedMethod(method, args))
                {
                    return Boolean.TRUE;
                }
                // Object methods such as equals, hashCode and toString keep working on a closed
                // handle; they are sent directly to the wrapped connection.
                if (method.getDeclaringClass() != Object.class)
                {
                    throw ExceptionConverter.getInstance().toSQLException(
                        JDBCMessageKey.CONNECTION_CLOSED,
                        getWrapped().getWarningListener(),
                        getExceptionTypeForCloseException(method, args));
                }
                else
                {
                    return method.invoke(getWrapped(), args);
                }
            }
            else
            {
                Object result;
                // The metadata proxy is created on the first getMetaData call, and every later
                // call returns that same proxy.
                if (method.equals(s_getMetaDataMethod))
                {
                    // only do this once
                    if (m_databaseMetadata == null)
                    {
                        m_databaseMetadata = wrap(IDatabaseMetaData.class,
                            super.invoke(proxy, method, args));
                    }
                    result = m_databaseMetadata;
                }
                else
                {
                    result = super.invoke(proxy, method, args);
                    // super.invoke has already passed the result through wrapCommon, which ignores
                    // statements, so statements returned by java.sql.Connection methods are
                    // wrapped here instead.
                    if (result != null && method.getDeclaringClass().equals(Connection.class))
                    {
                        Class<?> returnType = method.getReturnType();
                        // The asserts state the expectation that the driver returns its
                        // IJDBCStatement and IJDBCPreparedStatement implementations.
                        if (Statement.class.isAssignableFrom(returnType))
                        {
                            assert IJDBCStatement.class.isAssignableFrom(result.getClass());
                            // need to wrap Stateful objects
                            if (PreparedStatement.class.isAssignableFrom(returnType))
                            {
                                assert IJDBCPreparedStatement.class.isAssignableFrom(result.getClass());
                                // A proxy's return value must be assignable to the method's
                                // declared return type, so that type (for example
                                // CallableStatement from prepareCall) is placed first in the
                                // interface list along with IJDBCPreparedStatement.
                                result = Proxy.newProxyInstance(result.getClass().getClassLoader(), PooledConnObjectHandler.getInterfaces(
                                            IJDBCPreparedStatement.class, result, returnType),
                                        new PreparedStatementHandler((IJDBCPreparedStatement)result, getPooledConnection(), getDSIConnection(), this));
                            }
                            else
                            {
                                result = wrap(IJDBCStatement.class, result);
                            }
                        }
                    }
                }
                return result;
            }
        }

        /**
         * A closed handle reports setClientInfo with the CLIENT_INFO exception type; every other
         * call gets NON_TRANSIENT_CONNECTION.
         */
        private ExceptionType getExceptionTypeForCloseException(Method method, Object[] args)
        {
            if ((method.getDeclaringClass() == Connection.class) && (method.getName() == "setClientInfo"))
            {
                return ExceptionType.CLIENT_INFO;
            }
            return ExceptionType.NON_TRANSIENT_CONNECTION;
        }
        
    }
    
    /**
     * Tracks the closed state of one prepared statement and tells the pooled connection when it is
     * closed or fails. The base constructor makes this handler the parent statement for every
     * object wrapped from it.
     */
    private static class PreparedStatementHandler extends PooledConnObjectHandler<IJDBCPreparedStatement>
    {
        /**
         * Not volatile, and set to true only, never reset.
         */
        private boolean m_isClosed = false;
        public PreparedStatementHandler(IJDBCPreparedStatement toWrap, IPooledConnection pooledConn, IConnection dsiConn, ConnectionHandler parentConn)
        {
            super(toWrap, pooledConn, dsiConn, parentConn);
        }

        @Override
        protected void invokeCloseMethod(Method method, Object[] args) throws Throwable
        {
            // The flag is set in finally, so a failing onHandleStatementClose still leaves the
            // handle closed and a later close does nothing.
            if (!m_isClosed)
            {
                try 
                {
                    getPooledConnection().onHandleStatementClose(getWrapped());
                }
                finally
                {
                    m_isClosed = true;
                }
            }
        }
        
        public void handleException(SQLException exception) throws SQLException
        {
            // Reports a statement error only when the wrapped statement has itself become closed,
            // and only once, because the flag is set even if the notification throws.
            if (!m_isClosed && getWrapped().isClosed())
            {
                try
                {
                    getPooledConnection().onHandleStatementError(getWrapped(), exception);
                }
                finally
                {
                    m_isClosed = true;
                }
            }
        }
        
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            // When closed, close returns null and isClosed returns TRUE; other non-Object calls
            // throw STATEMENT_CLOSED; Object methods fall through to the base invoke.
            if (m_isClosed)
            {
                // Allow 'close', 'isClosed' on closed Statement
                if (isCloseMethod(method, args))
                {
                    return null;
                }
                else if (isIsClosedMethod(method, args))
                {
                    return Boolean.TRUE;
                }
                if (method.getDeclaringClass() != Object.class)
                {
                    throw ExceptionConverter.getInstance().toSQLException(
                        JDBCMessageKey.STATEMENT_CLOSED,
                        getWrapped().getWarningListener(),
                        ExceptionType.NON_TRANSIENT);
                }
            }
            return super.invoke(proxy, method, args);
        }
    }
    
    /**
     * Returns a java proxy which will efficiently communicate state information
     * to a pooled connection.
     */
    public static IConnectionHandle wrapConnection(IJDBCConnection toWrap,
            IPooledConnection pooledConn)
    {
        // The connection proxy lists IConnectionHandle first, followed by the interfaces the
        // connection's class declares, so the cast succeeds.
        return (IConnectionHandle) Proxy.newProxyInstance(toWrap.getClass()
                .getClassLoader(), getInterfaces(IConnectionHandle.class, toWrap),
            new ConnectionHandler(toWrap, pooledConn));
    }

    /**
     * Returns the interfaces that this wrapped object implements, the first one
     * taken from the supplied class. Any objects that are also in the supplied
     * list are moved to the front.
     */
    private static <S> Class<?>[] getInterfaces(Class<S> toAddAtFront,
        Object obj, Class<?>... moreToAddAtFront)
    {

        // getInterfaces only returns interfaces declared directly by the object's class, not those
        // of its superclasses, so required interfaces are added explicitly.
        List<Class<?>> interfaces = new ArrayList<Class<?>>(Arrays.asList(obj
            .getClass().getInterfaces()));
        // Each interface is removed before it is inserted, because Proxy.newProxyInstance rejects
        // repeated interfaces.
        interfaces.remove(toAddAtFront);
        interfaces.add(0, toAddAtFront);

        // Each extra interface is inserted at index 0, so the last one ends up first. Example:
        // class interfaces [A, IJDBCPreparedStatement, B], with PreparedStatement as the extra,
        // give [PreparedStatement, IJDBCPreparedStatement, A, B].
        for (Class<?> more : moreToAddAtFront)
        {
            interfaces.remove(more);
            interfaces.add(0, more);
        }

        return interfaces.toArray(new Class[interfaces.size()]);
    }
    
    /**
     * Values of these types returned from any wrapped call are themselves wrapped, so their
     * SQLExceptions also reach the parent handlers. The first type that matches sets the proxy's
     * main interface.
     */
    private static final Class<?>[] s_interfacesToWrap = new Class<?>[]{
        ResultSet.class,
        IJDBCArray.class,
        Blob.class,
        Clob.class,
        NClob.class,
        SQLXML.class,
        Struct.class
    };

    /**
     * All handlers in one tree share the pooled connection and the DSI connection; the parent
     * links decide which handlers are notified of exceptions.
     */
    private final T m_wrapped;
    private final IPooledConnection m_pooledConn;
    private final IConnection m_dsiConn;
    private final ConnectionHandler m_parentConn;
    private final PreparedStatementHandler m_parentStmt;

    /**
     * Constructor.
     */
    protected PooledConnObjectHandler(T toWrap, IPooledConnection pooledConn, IConnection dsiConn, ConnectionHandler parentConn)
    {
        this(toWrap, pooledConn, dsiConn, parentConn, null);
    }

    /**
     * Constructor.
     */
    protected PooledConnObjectHandler(T toWrap, IPooledConnection pooledConn, IConnection dsiConn,
        ConnectionHandler parentConn, PreparedStatementHandler parentStmt)
    {
        if (toWrap == null || pooledConn == null || dsiConn == null)
        {
            // Throwing null raises a NullPointerException.
            throw null;
        }
        // Each subclass handler registers itself as its own parent, so exceptions from its own
        // calls reach its handleException, and wrap passes it down to the children it creates.
        // Plain base handlers keep the parents they are given, which must include a connection
        // handler because onWrappedException calls it unconditionally.
        if (this instanceof ConnectionHandler)
        {
            assert (parentConn == null);
            parentConn = (ConnectionHandler) this;
        }
        else if (this instanceof PreparedStatementHandler)
        {
            assert (parentStmt == null);
            parentStmt = (PreparedStatementHandler) this;
        }

        m_wrapped = toWrap;
        m_pooledConn = pooledConn;
        m_dsiConn = dsiConn;
        m_parentConn = parentConn;
        m_parentStmt = parentStmt;
    }

    /**
     * The wrapped object.
     */
    protected final T getWrapped()
    {
        return m_wrapped;
    }

    /**
     * The pooled connection.
     */
    protected final IPooledConnection getPooledConnection()
    {
        return m_pooledConn;
    }

    /**
     * The DSIConnection related to this pooled connection.
     */
    protected final IConnection getDSIConnection()
    {
        return m_dsiConn;
    }

    /**
     * The parent Connection.
     */
    protected final ConnectionHandler getParentConn()
    {
        return m_parentConn;
    }
    
    /**
     * The parent Statement
     */
    protected final PreparedStatementHandler getParentStmt()
    {
        return m_parentStmt;
    }
    
    /**
     * Returns true if the provided method is the close method.
     */
    protected final boolean isCloseMethod(Method method, Object[] args)
    {
        // Proxies pass null for args when a method takes no parameters, so both null and an empty
        // array count as a no-argument close.
        return (method.getName() == "close") && (args == null || args.length == 0);
    }
    
    /**
     * Returns true if the provided method is the isClosed method.
     */
    protected final boolean isIsClosedMethod(Method method, Object[] args)
    {
        return (method.getName() == "isClosed") && (args == null || args.length == 0);
    }
    
    /**
     * The base behaviour forwards close to the wrapped object; the connection and statement
     * handlers override it to update their own state instead.
     */
    protected void invokeCloseMethod(Method method, Object[] args) throws Throwable
    {
        assert isCloseMethod(method, args);
        invokeOnWrapped(method, args);
    }

    /**
     * Calls the method on the wrapped object, and notifies the parent handlers
     * of any exceptions thrown by it.
     */
    protected final Object invokeOnWrapped(Method method, Object args[]) throws Throwable
    {
        try
        {
            return method.invoke(m_wrapped, args);
        }
        catch (InvocationTargetException e)
        {
            // The reflective wrapper is unwrapped so callers see the real exception thrown by the
            // wrapped object, after the parent handlers have been notified.
            throw onWrappedException(e.getCause());
        }
        catch (Exception e)
        {
            // Reflection failures such as an inaccessible method are rethrown unchecked, without
            // notifying any handler.
            throw new RuntimeException(e);
        }
    }

    /**
     * Notifies the parent handlers of the exception, and returns it to be thrown.
     */
    private Throwable onWrappedException(Throwable e) throws SQLException
    {
        // Only SQLExceptions are reported; any other cause is returned unchanged, without
        // notifying any handler.
        if (e instanceof SQLException)
        {
            SQLException asSqlException = (SQLException)e;
            try
            {
                if (getParentStmt() != null)
                {
                    getParentStmt().handleException(asSqlException);
                }
            }
            finally
            {
                // The finally block makes sure the connection handler sees the exception even if
                // the statement handler throws. An exception thrown by either handler replaces the
                // original one.
                getParentConn().handleException(asSqlException);
            }
        }
        return e;
    }

    /*
     * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        // close returns void, so null is the right proxy result after the close handling has run.
        if (isCloseMethod(method, args))
        {
            invokeCloseMethod(method, args);
            return null;
        }
        else
        {
            return wrapCommon(invokeOnWrapped(method, args));
        }
    }

    /**
     * Creates a proxy for the provided object. Assumes toWrap implements the
     * provided interface, and returns an S that delegates the calls of the
     * interface methods to this invocation handler.
     */
    protected <S> S wrap(Class<S> mainInterface, Object toWrap)
    {
        if (toWrap == null)
        {
            throw null;
        }
        // The new handler copies this handler's parents, so a result set wrapped from a prepared
        // statement still reports exceptions to that statement and to its connection.
        return mainInterface.cast(Proxy.newProxyInstance(toWrap.getClass().getClassLoader(),
            getInterfaces(mainInterface, toWrap),
            new PooledConnObjectHandler<S>(mainInterface.cast(toWrap),
                getPooledConnection(), getDSIConnection(), getParentConn(), getParentStmt())));
    }
    
    /**
     * Potentially wraps objects with an invocation handler and returns the
     * proxy if it was supposed to be wrapped, or the object itself if it
     * wasn't.
     */
    private Object wrapCommon(Object toPotentiallyWrap)
    {
        if (toPotentiallyWrap != null)
        {
            // NClob extends Clob, so an NClob matches the Clob entry first and becomes a proxy
            // whose main interface is Clob.
            for (Class<?> clazz : s_interfacesToWrap)
            {
                if (clazz.isInstance(toPotentiallyWrap))
                {
                    return wrap(clazz, toPotentiallyWrap);
                }
            }
        }
        return toPotentiallyWrap;
    }
}
