package adapters

/**
 * What MenuEditAdapter may tell the menu order editor. The adapter calls nothing on it yet: the
 * editor reads its changes from the adapter's list when saving.
 */
interface MenuEditCallback
