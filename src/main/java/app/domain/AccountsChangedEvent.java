package app.domain;

/**
 * Bus event: the signed-in account changed (log in, log out), so screens reload what depends on it.
 */
public final class AccountsChangedEvent {
}
