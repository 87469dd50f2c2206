// School-server stand-in (stubs/server): replaces the school's app/classroom API servers for tests.
package schoolserver;

/**
 * A refused request: the router turns it into {"success":false,"errorCode":code,"msg":msg}
 * (classroom routes: {"code":code,"errorMsg":msg}).
 */
final class ApiError extends RuntimeException {
    final String code;
    final String msg;

    ApiError(String code, String msg) {
        super(code + " " + msg);
        this.code = code;
        this.msg = msg;
    }
}
