/* The handle table shared by every native object of one library. */
#include "native.h"

#include <pthread.h>
#include <stdlib.h>

typedef struct {
	void *object;
	int kind;
} slot_t;

static slot_t *slots;
static int nslots;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

jlong nh_put(void *object, int kind) {
	int i;
	jlong handle = 0;
	pthread_mutex_lock(&lock);
	for (i = 0; i < nslots && slots[i].object != NULL; i++) {
	}
	if (i == nslots) {
		int n = nslots ? nslots * 2 : 64;
		slot_t *grown = realloc(slots, n * sizeof(slot_t));
		if (grown != NULL) {
			for (int j = nslots; j < n; j++) {
				grown[j].object = NULL;
				grown[j].kind = 0;
			}
			slots = grown;
			nslots = n;
		}
	}
	if (i < nslots) {
		slots[i].object = object;
		slots[i].kind = kind;
		handle = i + 1;
	}
	pthread_mutex_unlock(&lock);
	return handle;
}

void *nh_get(jlong handle, int kind) {
	void *object = NULL;
	pthread_mutex_lock(&lock);
	if (handle > 0 && handle <= nslots && slots[handle - 1].kind == kind) {
		object = slots[handle - 1].object;
	}
	pthread_mutex_unlock(&lock);
	return object;
}

void *nh_take(jlong handle, int kind) {
	void *object = NULL;
	pthread_mutex_lock(&lock);
	if (handle > 0 && handle <= nslots && slots[handle - 1].kind == kind) {
		object = slots[handle - 1].object;
		slots[handle - 1].object = NULL;
		slots[handle - 1].kind = 0;
	}
	pthread_mutex_unlock(&lock);
	return object;
}
