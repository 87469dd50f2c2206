package du;

/**
 * Request parameters the host app may override for the classroom API.
 */
public interface AppParams {

    interface ParamSupplier {
        /**
         * Value of the "a" (sign algorithm) request header.
         */
        int getAlgorithm();
    }
}
