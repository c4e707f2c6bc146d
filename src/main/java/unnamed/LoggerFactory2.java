/*
 * Adapts SLF4J to the Logger4 interface. Both getLogger overloads end in an SLF4J lookup by name,
 * and each call wraps the result in a new Slf4jLogger. Each Slf4jLogger method forwards straight
 * to one call on the wrapped logger, so filtering, formatting and output all follow that logger's
 * configuration. No state is shared beyond the SLF4J logger each wrapper holds.
 */
package unnamed;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands out the {@link Logger4} loggers of the LDAP codec, each one writing through the SLF4J
 * logger of the same name.
 */
public final class LoggerFactory2
{
    /**
     * The constructor is private because the class is only a holder for the static factory
     * methods.
     */
    private LoggerFactory2()
    {
    }

    public static Logger4 getLogger( Class<?> clazz )
    {
        // Uses the fully qualified class name, so getLogger(Foo.class) and
        // getLogger(Foo.class.getName()) reach the same SLF4J logger name.
        return getLogger( clazz.getName() );
    }

    public static Logger4 getLogger( String name )
    {
        // A fresh wrapper is built on every call, so two calls with one name give distinct Logger4
        // objects over SLF4J loggers of the same name.
        return new Slf4jLogger( LoggerFactory.getLogger( name ) );
    }

    /**
     * A {@link Logger4} over an SLF4J logger. notice goes to warn, fatal to error and verbose to
     * trace.
     */
    static final class Slf4jLogger implements Logger4
    {
        /**
         * Every level check and every record goes through this logger; the wrapper adds no level
         * filtering of its own.
         */
        final Logger log;

        Slf4jLogger( Logger log )
        {
            this.log = log;
        }

        @Override
        public void error( String msg, Throwable t )
        {
            log.error( msg, t );
        }

        @Override
        public void debug( String msg, Object arg )
        {
            log.debug( msg, arg );
        }

        @Override
        public void debugThrowable( String msg, Throwable t )
        {
            // Calls the Throwable overload of debug, so the stack trace is logged rather than the
            // exception being substituted into a {} placeholder.
            log.debug( msg, t );
        }

        @Override
        public void info( String msg, Object arg )
        {
            log.info( msg, arg );
        }

        @Override
        public void error( String msg )
        {
            log.error( msg );
        }

        @Override
        public void traceValue( String msg, Object arg )
        {
            // traceValue and verbose both end in the same one-argument trace call, so their
            // records cannot be told apart in the output.
            log.trace( msg, arg );
        }

        @Override
        public void verbose( String msg, Object arg )
        {
            log.trace( msg, arg );
        }

        @Override
        public void info( String msg )
        {
            log.info( msg );
        }

        @Override
        public void trace( String msg )
        {
            log.trace( msg );
        }

        @Override
        public void debug( String msg )
        {
            log.debug( msg );
        }

        @Override
        public void warn( String msg, Object arg )
        {
            log.warn( msg, arg );
        }

        @Override
        public void warn( String msg, Throwable t )
        {
            log.warn( msg, t );
        }

        @Override
        public String getName()
        {
            return log.getName();
        }

        @Override
        public void notice( String msg )
        {
            log.warn( msg );
        }

        @Override
        public void fatal( String msg, Throwable t )
        {
            log.error( msg, t );
        }

        @Override
        public void logDebugPair( String format, Object arg1, Object arg2 )
        {
            // The two arguments fill the first two {} placeholders of format, e.g. ("{} of {}", 3,
            // 10) logs "3 of 10".
            log.debug( format, arg1, arg2 );
        }

        @Override
        public void logErrorPair( String format, Object arg1, Object arg2 )
        {
            log.error( format, arg1, arg2 );
        }

        @Override
        public void logInfoPair( String format, Object arg1, Object arg2 )
        {
            log.info( format, arg1, arg2 );
        }

        @Override
        public void logWarnPair( String format, Object arg1, Object arg2 )
        {
            log.warn( format, arg1, arg2 );
        }

        @Override
        public void formatted( String format, Object... args )
        {
            // The varargs array goes to SLF4J's array overload at info level, so any number of {}
            // placeholders can be filled.
            log.info( format, args );
        }

        @Override
        public void infoThrowable( String msg, Throwable t )
        {
            log.info( msg, t );
        }

        @Override
        public boolean isDebugEnabled()
        {
            // These checks let callers skip building costly arguments; they only report the
            // wrapped logger's state.
            return log.isDebugEnabled();
        }

        @Override
        public boolean isInfoEnabled()
        {
            return log.isInfoEnabled();
        }

        @Override
        public boolean isTraceEnabled()
        {
            return log.isTraceEnabled();
        }

        @Override
        public void verbosePair( String format, Object arg1, Object arg2 )
        {
            log.trace( format, arg1, arg2 );
        }
    }
}
