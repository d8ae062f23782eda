package account

/**
 * The signed-in account as the premium code sees it: present or not, and its name.
 */
data class AccountInfo(val name: String)
